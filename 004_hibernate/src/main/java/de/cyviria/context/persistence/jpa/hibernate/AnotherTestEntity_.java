/*
 * JPA static metamodel for AnotherTestEntity. The provider assigns class_ and name when the
 * persistence unit is bootstrapped, so code must not read them earlier. NAME is the attribute name
 * as a constant.
 */
package de.cyviria.context.persistence.jpa.hibernate;

import de.cyviria.context.persistence.jpa.api.dao.entity.AEntity_;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(AnotherTestEntity.class)
public abstract class AnotherTestEntity_ extends AEntity_ {

    public static final String NAME = "name";

    public static volatile EntityType<AnotherTestEntity> class_;
    public static volatile SingularAttribute<AnotherTestEntity, String> name;

}
