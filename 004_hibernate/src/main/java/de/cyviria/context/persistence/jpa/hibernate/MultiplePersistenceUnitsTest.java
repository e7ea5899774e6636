/*
 * Checks that the DAOs of two entities store, find and delete in their own databases, that
 * starting the units fills the static metamodels, and that a DAO cannot be created for a class
 * that no unit maps.
 */
package de.cyviria.context.persistence.jpa.hibernate;

import de.cyviria.context.persistence.jpa.api.dao.ADao;
import de.cyviria.context.persistence.jpa.api.dao.entity.AEntity;
import de.cyviria.context.persistence.jpa.api.dao.entity.AEntity_;
import de.cyviria.context.test.ATest;
import de.cyviria.util.assertions.Assertions;

import java.util.UUID;

import javax.annotation.concurrent.NotThreadSafe;

import org.junit.jupiter.api.Test;

import jakarta.persistence.Entity;
import jakarta.persistence.EntityManager;

@NotThreadSafe
public class MultiplePersistenceUnitsTest extends ATest {

    /**
     * Listed in no persistence unit.
     */
    @Entity
    public static class UnmanagedEntity extends AEntity {
        private static final long serialVersionUID = 1L;
    }

    @Test
    public void testEachDaoStoresAndFindsInItsOwnUnit() {
        final AnotherTestDao anotherTestDao = new AnotherTestDao();
        final AnotherPuTestDao anotherPuTestDao = new AnotherPuTestDao();
        // The random name keeps the findAll below from matching rows saved by earlier runs.
        final String name = "units-" + UUID.randomUUID();
        final AnotherTestEntity entity = new AnotherTestEntity();
        entity.setName(name);
        anotherTestDao.save(entity);
        final AnotherPuTestEntity puEntity = new AnotherPuTestEntity();
        puEntity.setName(name);
        anotherPuTestDao.save(puEntity);

        // findOneById uses a new entity manager, so this reads the stored row, not the saved
        // instance.
        Assertions.checkEquals(name, anotherTestDao.findOneById(entity.getId()).getName());
        final QAnotherPuTestEntity q = QAnotherPuTestEntity.anotherPuTestEntity;
        Assertions.assertThat(anotherPuTestDao.findAll(q, q.name.eq(name))).extracting(AEntity::getId)
                .containsExactly(puEntity.getId());
        // These fields are set only once a unit has started, which the DAO constructors above
        // caused.
        Assertions.checkNotNull(AnotherTestEntity_.name, "the static metamodel is filled at startup");
        Assertions.checkNotNull(AnotherPuTestEntity_.name, "the static metamodel is filled at startup");
        Assertions.checkNotNull(AEntity_.id, "the static metamodel is filled at startup");

        // Each unit's database holds only its own entity's table, which shows that the two DAOs
        // use different units.
        Assertions.checkEquals(1L, countTables(anotherTestDao, "AnotherTestEntity"));
        Assertions.checkEquals(0L, countTables(anotherTestDao, "AnotherPuTestEntity"));
        Assertions.checkEquals(1L, countTables(anotherPuTestDao, "AnotherPuTestEntity"));
        Assertions.checkEquals(0L, countTables(anotherPuTestDao, "AnotherTestEntity"));

        anotherPuTestDao.delete(puEntity);
        // findOneById returns null once no row has the id.
        Assertions.checkNull(anotherPuTestDao.findOneById(puEntity.getId()), "a deleted entity is gone");
        // The anonymous subclass gives UnmanagedEntity as its type argument; no unit maps it, so
        // the constructor throws.
        Assertions.assertThatThrownBy(() -> new ADao<UnmanagedEntity>() {})
                .isInstanceOf(IllegalArgumentException.class);
    }

    private static long countTables(final ADao<?> dao, final String table) {
        final EntityManager entityManager = dao.getEntityManagerFactory().createEntityManager();
        try {
            // Counts tables of that name in the connected schema through information_schema;
            // DATABASE() names the current schema, which ADao sets to the unit name in the URL.
            return ((Number) entityManager.createNativeQuery("SELECT COUNT(*) FROM information_schema.tables"
                    + " WHERE table_schema = DATABASE() AND table_name = ?1").setParameter(1, table)
                    .getSingleResult()).longValue();
        } finally {
            // Closed even when the query fails, since this entity manager was created outside the
            // DAO's own methods.
            entityManager.close();
        }
    }

}
