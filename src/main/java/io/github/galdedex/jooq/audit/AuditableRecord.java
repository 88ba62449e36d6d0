/*
 * Exposes the Long held in a record's updatedBy field, the field that AuditableJavaGenerator
 * writes into generated records.
 */
package io.github.galdedex.jooq.audit;

public interface AuditableRecord {

    Long getUpdatedBy();
}
