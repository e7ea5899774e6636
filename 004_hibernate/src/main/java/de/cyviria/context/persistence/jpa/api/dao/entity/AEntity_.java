/*
 * Static JPA metamodel of AEntity: the constants give its attribute names for string-based
 * queries, and the volatile fields hold the typed attributes once the provider fills them.
 */
package de.cyviria.context.persistence.jpa.api.dao.entity;

import java.util.Date;

import jakarta.persistence.metamodel.MappedSuperclassType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(AEntity.class)
public abstract class AEntity_ {

    /**
     * Each value must equal the field name in AEntity, so renaming a field there requires changing
     * the constant too.
     */
    public static final String ID = "id";
    public static final String CREATED = "created";
    public static final String UPDATED = "updated";
    public static final String VERSION = "version";

    /**
     * Null until the JPA provider fills the metamodel when a persistence unit starts.
     */
    public static volatile MappedSuperclassType<AEntity> class_;
    public static volatile SingularAttribute<AEntity, Long> id;
    public static volatile SingularAttribute<AEntity, Date> created;
    public static volatile SingularAttribute<AEntity, Date> updated;
    public static volatile SingularAttribute<AEntity, Long> version;

}
