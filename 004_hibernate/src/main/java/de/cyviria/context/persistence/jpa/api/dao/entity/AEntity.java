/*
 * Base mapped superclass that gives each entity a database-generated id, creation and update
 * timestamps and an optimistic-lock version, with lifecycle callbacks that stamp the two times.
 */
package de.cyviria.context.persistence.jpa.api.dao.entity;

import java.io.Serializable;
import java.util.Date;

import javax.annotation.concurrent.NotThreadSafe;

import jakarta.persistence.Column;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.MappedSuperclass;
import jakarta.persistence.PrePersist;
import jakarta.persistence.PreUpdate;
import jakarta.persistence.Temporal;
import jakarta.persistence.TemporalType;
import jakarta.persistence.Version;

/**
 * The id, creation and update times and version that every entity has.
 */
@MappedSuperclass
@NotThreadSafe
public abstract class AEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    @Temporal(TemporalType.TIMESTAMP)
    @Column(nullable = false)
    private Date created;
    @Temporal(TemporalType.TIMESTAMP)
    @Column(nullable = false)
    private Date updated;
    /**
     * Null on a new entity; the provider sets it and raises it on each update, and refuses a write
     * made from a stale version.
     */
    @Version
    private Long version;

    public Long getId() {
        return id;
    }

    public Date getCreated() {
        return created;
    }

    public Date getUpdated() {
        return updated;
    }

    public Long getVersion() {
        return version;
    }

    /**
     * Stamps a new entity; also called by inserts that bypass the entity manager.
     */
    @PrePersist
    public void prePersist() {
        created = new Date();
        // Points at the same Date instance, so both times of a new entity are equal.
        updated = created;
    }

    @PreUpdate
    protected void preUpdate() {
        // Runs only when the provider flushes a change to a managed entity; created keeps its
        // first stamp.
        updated = new Date();
    }

}
