/*
 * JUnit Platform suite that selects only BulkInsertEntitiesTest. The empty class body means the
 * annotations alone decide what runs.
 */
package de.cyviria.context.persistence.jpa.hibernate;

import de.cyviria.context.persistence.jpa.api.bulkinsert.BulkInsertEntitiesTest;

import javax.annotation.concurrent.Immutable;

import org.junit.platform.suite.api.SelectClasses;
import org.junit.platform.suite.api.Suite;

@Suite
@SelectClasses(BulkInsertEntitiesTest.class)
@Immutable
public class MySqlLoadDataInfileTestSuite {

}
