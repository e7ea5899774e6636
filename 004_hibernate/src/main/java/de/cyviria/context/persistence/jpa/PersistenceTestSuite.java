package de.cyviria.context.persistence.jpa;

import de.cyviria.context.persistence.jpa.api.bulkinsert.BulkInsertEntitiesTest;

import javax.annotation.concurrent.Immutable;

import org.junit.platform.suite.api.SelectClasses;
import org.junit.platform.suite.api.Suite;

/**
 * The persistence tests that every JPA provider shares.
 */
@Suite
@SelectClasses(BulkInsertEntitiesTest.class)
@Immutable
public class PersistenceTestSuite {

}
