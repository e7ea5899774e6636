/*
 * Bulk-inserts three named entities, reads them back through the DAO and checks the returned row
 * count, the names, the starting version and the creation time.
 */
package de.cyviria.context.persistence.jpa.api.bulkinsert;

import de.cyviria.context.persistence.jpa.hibernate.AnotherTestDao;
import de.cyviria.context.persistence.jpa.hibernate.AnotherTestEntity;
import de.cyviria.context.persistence.jpa.hibernate.QAnotherTestEntity;
import de.cyviria.context.test.ATest;
import de.cyviria.util.assertions.Assertions;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.concurrent.NotThreadSafe;

import org.junit.jupiter.api.Test;

@NotThreadSafe
public class BulkInsertEntitiesTest extends ATest {

    @Test
    public void testBulkInsertedEntitiesAreFoundWithTheirValues() throws Exception {
        final AnotherTestDao dao = new AnotherTestDao();
        // The random prefix lets the query below pick out only this run's rows, apart from rows
        // left in the table by earlier runs.
        final String prefix = "bulk-" + UUID.randomUUID() + "-";
        // the separators and the escape character of the file must arrive as they are
        final List<String> names = List.of(prefix + "plain", prefix + "tab\tnew\nline\\N", prefix + "\u00fc\u20ac");
        final List<AnotherTestEntity> entities = new ArrayList<>();
        for (final String name : names) {
            final AnotherTestEntity entity = new AnotherTestEntity();
            entity.setName(name);
            entities.add(entity);
        }
        Assertions.checkEquals(3L,
                BulkInsertEntities.insert(dao.getEntityManagerFactory(), AnotherTestEntity.class, entities));
        final QAnotherTestEntity q = QAnotherTestEntity.anotherTestEntity;
        final List<AnotherTestEntity> found = dao.findAll(q, q.name.startsWith(prefix));
        Assertions.assertThat(found).extracting(AnotherTestEntity::getName).containsExactlyInAnyOrderElementsOf(names);
        // The stored version is 0 because the insert replaces the unset version, since no entity
        // manager saw these entities.
        Assertions.assertThat(found).extracting(AnotherTestEntity::getVersion).containsOnly(0L);
        // created is filled because the insert calls prePersist on each entity before writing its
        // values.
        Assertions.assertThat(found).extracting(AnotherTestEntity::getCreated).doesNotContainNull();
    }

}
