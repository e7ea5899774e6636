/*
 * Querydsl query type for AnotherPuTestEntity, whose typed paths build queries. The static
 * anotherPuTestEntity instance is a default root under that variable name. Inherited properties
 * come from the _super view, and name is a child path created here.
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

public class QAnotherPuTestEntity extends EntityPathBase<AnotherPuTestEntity> {

    private static final long serialVersionUID = 603331388L;

    public static final QAnotherPuTestEntity anotherPuTestEntity = new QAnotherPuTestEntity("anotherPuTestEntity");

    /**
     * Initialisers run in textual order, so _super must stay above created, id, updated and
     * version. If it moved below them, reading it would throw NullPointerException.
     */
    public final QAEntity _super = new QAEntity(this);

    public final DateTimePath<Date> created = _super.created;

    public final NumberPath<Long> id = _super.id;

    public final StringPath name = createString("name");

    public final DateTimePath<Date> updated = _super.updated;

    public final NumberPath<Long> version = _super.version;

    public QAnotherPuTestEntity(final PathMetadata metadata) {
        super(AnotherPuTestEntity.class, metadata);
    }

    public QAnotherPuTestEntity(final Path<? extends AnotherPuTestEntity> path) {
        super(path.getType(), path.getMetadata());
    }

    /**
     * Makes a root path for a query alias, e.g. new QAnotherPuTestEntity("e") gives a root named
     * e.
     */
    public QAnotherPuTestEntity(final String variable) {
        super(AnotherPuTestEntity.class, PathMetadataFactory.forVariable(variable));
    }

}
