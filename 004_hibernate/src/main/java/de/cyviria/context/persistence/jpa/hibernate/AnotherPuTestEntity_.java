/*
 * JPA static metamodel for AnotherPuTestEntity. The persistence provider fills the volatile static
 * fields when the persistence unit starts, so they are null before that. NAME gives the attribute
 * name as plain text.
 */
package de.cyviria.context.persistence.jpa.hibernate;

import de.cyviria.context.persistence.jpa.api.dao.entity.AEntity_;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(AnotherPuTestEntity.class)
public abstract class AnotherPuTestEntity_ extends AEntity_ {

    public static final String NAME = "name";

    public static volatile EntityType<AnotherPuTestEntity> class_;
    public static volatile SingularAttribute<AnotherPuTestEntity, String> name;

}
