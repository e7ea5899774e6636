/*
 * Querydsl query type for AnotherTestEntity, with anotherTestEntity as its default root instance.
 * The created, id, updated and version paths are taken from _super, while name is created here as
 * a child string path.
 */
package de.cyviria.context.persistence.jpa.hibernate;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.DateTimePath;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;

import de.cyviria.context.persistence.jpa.api.dao.entity.QAEntity;

import java.util.Date;

public class QAnotherTestEntity extends EntityPathBase<AnotherTestEntity> {

    private static final long serialVersionUID = 2089966551L;

    public static final QAnotherTestEntity anotherTestEntity = new QAnotherTestEntity("anotherTestEntity");

    /**
     * _super must be initialised before the four fields below that read from it. Field
     * initialisers run top to bottom, so reordering them would cause a NullPointerException.
     */
    public final QAEntity _super = new QAEntity(this);

    public final DateTimePath<Date> created = _super.created;

    public final NumberPath<Long> id = _super.id;

    public final StringPath name = createString("name");

    public final DateTimePath<Date> updated = _super.updated;

    public final NumberPath<Long> version = _super.version;

    public QAnotherTestEntity(final PathMetadata metadata) {
        super(AnotherTestEntity.class, metadata);
    }

    /**
     * Wraps an existing path by copying its type and metadata, so the new object refers to the
     * same query node.
     */
    public QAnotherTestEntity(final Path<? extends AnotherTestEntity> path) {
        super(path.getType(), path.getMetadata());
    }

    public QAnotherTestEntity(final String variable) {
        super(AnotherTestEntity.class, PathMetadataFactory.forVariable(variable));
    }

}
