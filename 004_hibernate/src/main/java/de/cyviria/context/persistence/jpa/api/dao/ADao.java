/*
 * Gives each DAO subclass the entity manager factory of the persistence unit that maps its entity
 * type, and runs each operation in its own transaction on a new entity manager. The first DAO
 * created starts every unit listed in persistence.xml and keeps the factories in one static list
 * shared by all DAOs under the class lock. Later DAOs pick from that list by matching their entity
 * class against each unit's metamodel. save, findOneById, findAll and delete all go through
 * inTransaction, so no entity manager outlives a call.
 */
package de.cyviria.context.persistence.jpa.api.dao;

import com.querydsl.core.types.EntityPath;
import com.querydsl.core.types.Predicate;
import com.querydsl.jpa.impl.JPAQuery;

import de.cyviria.context.persistence.jpa.api.dao.entity.AEntity;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.annotation.concurrent.GuardedBy;
import javax.annotation.concurrent.ThreadSafe;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityManagerFactory;
import jakarta.persistence.Persistence;

/**
 * Persists, finds and deletes the entities of its type in the persistence unit of {@code META-INF/persistence.xml}
 * that manages them. Each unit uses the database of its name on the server of the setting
 * {@value #JDBC_URL} (default {@value #DEFAULT_JDBC_URL}), as user {@value #JDBC_USER} with password
 * {@value #JDBC_PASSWORD} (default {@value #DEFAULT_JDBC_USER} for both); the settings are system properties.
 */
@ThreadSafe
public abstract class ADao<E extends AEntity> {

    public static final String JDBC_URL = "context.persistence.jdbc.url";
    public static final String JDBC_USER = "context.persistence.jdbc.user";
    public static final String JDBC_PASSWORD = "context.persistence.jdbc.password";
    public static final String DEFAULT_JDBC_URL = "jdbc:mariadb://localhost:3306/";
    public static final String DEFAULT_JDBC_USER = "context";

    /**
     * Null until the first getEntityManagerFactory call fills it, then never replaced; it is read
     * and written only inside that synchronized static method.
     */
    @GuardedBy("ADao.class")
    private static List<EntityManagerFactory> entityManagerFactories;

    private final Class<E> entityClass;
    private final EntityManagerFactory entityManagerFactory;

    @SuppressWarnings("unchecked")
    protected ADao() {
        // Takes the first type argument of the direct generic superclass, such as
        // AnotherTestEntity for a class declared as extends ADao<AnotherTestEntity>; when that
        // superclass is not parameterized, or its argument is not a class, a cast fails with a
        // ClassCastException.
        this.entityClass = (Class<E>) ((ParameterizedType) getClass().getGenericSuperclass())
                .getActualTypeArguments()[0];
        // Must run after entityClass is set, because the lookup matches that class against each
        // unit's metamodel; it throws IllegalArgumentException when no unit maps the class.
        this.entityManagerFactory = getEntityManagerFactory(entityClass);
    }

    public EntityManagerFactory getEntityManagerFactory() {
        return entityManagerFactory;
    }

    public E save(final E entity) {
        // The same instance is returned, and after commit it holds its database id, since IDENTITY
        // ids are read back when the row is inserted.
        return inTransaction(entityManager -> {
            entityManager.persist(entity);
            return entity;
        });
    }

    public E findOneById(final Long id) {
        // Returns null when no row has this id, as find does.
        return inTransaction(entityManager -> entityManager.find(entityClass, id));
    }

    /**
     * @param from
     *            the Q class path that the predicate is built on
     */
    public List<E> findAll(final EntityPath<E> from, final Predicate where) {
        // fetch loads every match into a list before the transaction commits; when nothing
        // matches, the list is empty.
        return inTransaction(entityManager -> new JPAQuery<E>(entityManager).select(from).from(from).where(where)
                .fetch());
    }

    public void delete(final E entity) {
        inTransaction(entityManager -> {
            // remove accepts only an instance that this entity manager manages, so the entity is
            // first loaded here by its id.
            entityManager.remove(entityManager.find(entityClass, entity.getId()));
            return null;
        });
    }

    private <T> T inTransaction(final Function<EntityManager, T> work) {
        return inTransaction(entityManagerFactory, work);
    }

    /**
     * Runs the work in a transaction of a new entity manager of the factory, which is committed when the work
     * returns and rolled back when it throws.
     */
    public static <T> T inTransaction(final EntityManagerFactory entityManagerFactory,
            final Function<EntityManager, T> work) {
        // A new entity manager for each call means no state is carried from one call to the next.
        final EntityManager entityManager = entityManagerFactory.createEntityManager();
        try {
            entityManager.getTransaction().begin();
            final T result = work.apply(entityManager);
            entityManager.getTransaction().commit();
            return result;
        } finally {
            // The transaction is still active here when the work threw before commit, and that
            // case is rolled back; after a successful commit it is inactive and nothing more
            // happens.
            if (entityManager.getTransaction().isActive()) {
                entityManager.getTransaction().rollback();
            }
            // Runs on every path, so each call releases its entity manager.
            entityManager.close();
        }
    }

    /**
     * Starts all persistence units at the first call, which also fills their static metamodel.
     */
    private static synchronized EntityManagerFactory getEntityManagerFactory(final Class<?> entityClass) {
        // The first call starts every unit while it holds the class lock, so concurrent first
        // callers wait and the units start once; if any unit fails to start, the field stays null
        // and the next call tries all units again.
        if (entityManagerFactories == null) {
            final List<EntityManagerFactory> factories = new ArrayList<>();
            for (final String unitName : getPersistenceUnitNames()) {
                final Map<String, String> settings = new HashMap<>();
                settings.put("jakarta.persistence.jdbc.url",
                        System.getProperty(JDBC_URL, DEFAULT_JDBC_URL) + unitName);
                settings.put("jakarta.persistence.jdbc.user", System.getProperty(JDBC_USER, DEFAULT_JDBC_USER));
                settings.put("jakarta.persistence.jdbc.password",
                        System.getProperty(JDBC_PASSWORD, DEFAULT_JDBC_USER));
                factories.add(Persistence.createEntityManagerFactory(unitName, settings));
            }
            entityManagerFactories = factories;
        }
        // Returns the first unit, in persistence.xml order, whose metamodel lists this exact
        // class; the comparison is by identity, so a class never matches through an entity it
        // extends.
        for (final EntityManagerFactory factory : entityManagerFactories) {
            if (factory.getMetamodel().getEntities().stream().anyMatch(type -> type.getJavaType() == entityClass)) {
                return factory;
            }
        }
        // Reached for a class that no unit maps, as the test's UnmanagedEntity shows.
        throw new IllegalArgumentException("no persistence unit manages " + entityClass.getName());
    }

    /**
     * Reads the name attribute of every persistence-unit element, in document order, from the
     * first META-INF/persistence.xml that the class loader finds.
     */
    private static List<String> getPersistenceUnitNames() {
        final List<String> names = new ArrayList<>();
        try {
            final NodeList units = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(ADao.class.getResourceAsStream("/META-INF/persistence.xml"))
                    .getElementsByTagName("persistence-unit");
            for (int i = 0; i < units.getLength(); i++) {
                names.add(((Element) units.item(i)).getAttribute("name"));
            }
        } catch (final Exception e) {
            // A missing file also ends here, because parse rejects a null stream; the parse error
            // is kept as the cause.
            throw new IllegalStateException("META-INF/persistence.xml cannot be read", e);
        }
        return names;
    }

}
