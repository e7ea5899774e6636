/*
 * Querydsl paths for the fields of AEntity, built on an existing path, so an entity's Q class can
 * reach id, created, updated and version under its own alias.
 */
package de.cyviria.context.persistence.jpa.api.dao.entity;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.dsl.DateTimePath;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.NumberPath;

import java.util.Date;

/**
 * The paths of {@link AEntity} that the Q classes of its entities take over.
 */
public class QAEntity extends EntityPathBase<AEntity> {

    private static final long serialVersionUID = 1848235711L;

    /**
     * Each string must equal the field name in AEntity, because queries resolve paths by these
     * names.
     */
    public final DateTimePath<Date> created = createDateTime("created", Date.class);

    public final NumberPath<Long> id = createNumber("id", Long.class);

    public final DateTimePath<Date> updated = createDateTime("updated", Date.class);

    public final NumberPath<Long> version = createNumber("version", Long.class);

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public QAEntity(final Path<? extends AEntity> path) {
        // Reuses the given path's type and metadata, so the new paths share its root and alias;
        // the raw cast turns the subtype's class into Class<AEntity>.
        super((Class) path.getType(), path.getMetadata());
    }

}
