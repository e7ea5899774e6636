/*
 * JUnit Platform suite that runs MultiplePersistenceUnitsTest and PersistenceTestSuite together in
 * one launch. The class holds no tests or state of its own.
 */
package de.cyviria.context.persistence.jpa.hibernate;

import de.cyviria.context.persistence.jpa.PersistenceTestSuite;

import javax.annotation.concurrent.Immutable;

import org.junit.platform.suite.api.SelectClasses;
import org.junit.platform.suite.api.Suite;

@Suite
@SelectClasses({ MultiplePersistenceUnitsTest.class, PersistenceTestSuite.class })
@Immutable
public class HibernateTestSuite {

}
