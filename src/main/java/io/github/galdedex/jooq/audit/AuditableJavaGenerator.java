/*
 * Extends jOOQ's Java code generator so that each generated table record class ends with an extra
 * updatedBy field and its getter and setter.
 */
package io.github.galdedex.jooq.audit;

import org.jooq.codegen.JavaGenerator;
import org.jooq.codegen.JavaWriter;
import org.jooq.meta.TableDefinition;

public class AuditableJavaGenerator extends JavaGenerator {

    @Override
    protected void generateRecordClassFooter(TableDefinition table, JavaWriter out) {
        // The emitted getter has the same signature as AuditableRecord.getUpdatedBy; the field is
        // plain Java state, separate from the record's column values.
        out.println();
        out.tab(1).println("private Long updatedBy;");
        out.tab(1).println("");
        out.tab(1).println("public Long getUpdatedBy() {");
        out.tab(2).println("return updatedBy;");
        out.tab(1).println("}");
        out.tab(1).println("");
        out.tab(1).println("public void setUpdatedBy(Long updatedBy) {");
        out.tab(2).println("this.updatedBy = updatedBy;");
        out.tab(1).println("}");
    }
}
