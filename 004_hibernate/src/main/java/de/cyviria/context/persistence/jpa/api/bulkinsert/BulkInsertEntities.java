package de.cyviria.context.persistence.jpa.api.bulkinsert;

import de.cyviria.context.persistence.jpa.api.dao.ADao;
import de.cyviria.context.persistence.jpa.api.dao.entity.AEntity;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.concurrent.Immutable;

import org.hibernate.Session;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.hibernate.persister.entity.AbstractEntityPersister;

import jakarta.persistence.EntityManagerFactory;

/**
 * Inserts many entities at once with MySQL's {@code LOAD DATA LOCAL INFILE}: their values go into a temporary file
 * that the server loads in one statement. The database generates the ids; they are not set on the entities.
 */
@Immutable
public final class BulkInsertEntities {

    private BulkInsertEntities() {}

    /**
     * @return the count of inserted rows
     */
    public static <E extends AEntity> long insert(final EntityManagerFactory entityManagerFactory,
            final Class<E> entityClass, final List<E> entities) throws IOException {
        final AbstractEntityPersister persister = (AbstractEntityPersister) entityManagerFactory
                .unwrap(SessionFactoryImplementor.class).getMappingMetamodel().getEntityDescriptor(entityClass);
        final List<String> columns = new ArrayList<>();
        for (int i = 0; i < persister.getPropertyNames().length; i++) {
            columns.add(persister.getPropertyColumnNames(i)[0]);
        }
        final String sql = "LOAD DATA LOCAL INFILE ? INTO TABLE " + persister.getIdentifierTableName()
                + " CHARACTER SET utf8mb4 (" + String.join(", ", columns) + ")";
        final File file = File.createTempFile(BulkInsertEntities.class.getSimpleName(), ".tsv");
        try {
            try (Writer out = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
                for (final E entity : entities) {
                    entity.prePersist();
                    final Object[] values = persister.getValues(entity);
                    for (int i = 0; i < values.length; i++) {
                        // a new entity starts at version 0, as the entity manager would set it
                        final Object value = i == persister.getVersionProperty() && values[i] == null ? 0 : values[i];
                        out.write((i == 0 ? "" : "\t") + toField(value));
                    }
                    out.write('\n');
                }
            }
            return ADao.inTransaction(entityManagerFactory,
                    entityManager -> entityManager.unwrap(Session.class).doReturningWork(connection -> {
                        try (PreparedStatement statement = connection.prepareStatement(sql)) {
                            statement.setString(1, file.getAbsolutePath());
                            return statement.executeLargeUpdate();
                        }
                    }));
        } finally {
            file.delete();
        }
    }

    /**
     * @return the value as a field of the file, escaped as LOAD DATA reads it by default
     */
    private static String toField(final Object value) {
        if (value == null) {
            return "\\N";
        }
        final String text = value instanceof Date ? new Timestamp(((Date) value).getTime()).toString()
                : value.toString();
        return text.replace("\\", "\\\\").replace("\t", "\\t").replace("\n", "\\n");
    }

}
