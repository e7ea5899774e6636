/*
 * Test entity with one name column besides the inherited fields; the multiple-unit test expects
 * its table only in its DAO's database.
 */
package de.cyviria.context.persistence.jpa.hibernate;

import de.cyviria.context.persistence.jpa.api.dao.entity.AEntity;

import javax.annotation.concurrent.NotThreadSafe;

import jakarta.persistence.Entity;

@Entity
@NotThreadSafe
public class AnotherPuTestEntity extends AEntity {

    private static final long serialVersionUID = 1L;

    private String name;

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

}
