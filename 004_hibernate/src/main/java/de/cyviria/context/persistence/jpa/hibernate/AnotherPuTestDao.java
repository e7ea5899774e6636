/*
 * Named injectable DAO for AnotherPuTestEntity; it adds nothing to its ADao base.
 */
package de.cyviria.context.persistence.jpa.hibernate;

import de.cyviria.context.persistence.jpa.api.dao.ADao;

import jakarta.inject.Named;

import javax.annotation.concurrent.ThreadSafe;

@Named
@ThreadSafe
public class AnotherPuTestDao extends ADao<AnotherPuTestEntity> {

}
