/*
 * Runs jOOQ code generation with AuditableJavaGenerator against a table in the local database,
 * then checks the generated record source and that every generated source compiles. The table has
 * only id and name, so the updatedBy field, getter and setter can only come from the generator.
 * The AuditableRecord interface comes from the matcher strategy.
 */
package io.github.galdedex.jooq.audit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.galdedex.example.Example.Settings;
import io.github.galdedex.jooq.builder.DefaultJooqBuilder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.stream.Stream;

import javax.tools.ToolProvider;

import org.jooq.codegen.GenerationTool;
import org.jooq.meta.jaxb.Configuration;
import org.jooq.meta.jaxb.Database;
import org.jooq.meta.jaxb.Generator;
import org.jooq.meta.jaxb.Jdbc;
import org.jooq.meta.jaxb.Matchers;
import org.jooq.meta.jaxb.MatchersTableType;
import org.jooq.meta.jaxb.Strategy;
import org.jooq.meta.jaxb.Target;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AuditableJavaGeneratorTest {

    @Test
    void generatedRecordsCarryUpdatedByAndImplementAuditableRecord(@TempDir Path dir) throws Exception {
        final var settings = Settings.local(Optional.empty());
        // The DSLContext is built only to run raw SQL. "if not exists" lets reruns reuse the
        // table, and the unqualified name is expected to land in "public", the input schema the
        // generator reads.
        DefaultJooqBuilder.of(settings).build()
                .execute("create table if not exists audited_item (id int primary key, name text)");

        GenerationTool.generate(new Configuration()
                .withJdbc(new Jdbc()
                        .withUrl(settings.url())
                        .withUser(settings.username())
                        .withPassword(settings.password()))
                .withGenerator(new Generator()
                        .withName(AuditableJavaGenerator.class.getName())
                        .withStrategy(new Strategy().withMatchers(new Matchers().withTables(
                                new MatchersTableType().withRecordImplements(AuditableRecord.class.getName()))))
                        .withDatabase(new Database()
                                .withName("org.jooq.meta.postgres.PostgresDatabase")
                                .withInputSchema("public")
                                .withIncludes("audited_item"))
                        .withTarget(new Target().withPackageName("generated").withDirectory(dir.toString()))));

        // jOOQ writes records under the target package's tables/records folder, named from the
        // table in Pascal case plus "Record".
        final var record = Files.readString(dir.resolve("generated/tables/records/AuditedItemRecord.java"));
        assertTrue(record.contains("private Long updatedBy;"), record);
        assertTrue(record.contains("public Long getUpdatedBy() {"), record);
        assertTrue(record.contains("public void setUpdatedBy(Long updatedBy) {"), record);
        assertTrue(record.contains("implements AuditableRecord"), record);
        // Files.walk keeps directory handles open until its stream closes, so it needs the try.
        try (Stream<Path> files = Files.walk(dir)) {
            final var sources = files.filter(file -> file.toString().endsWith(".java")).map(Path::toString);
            final var arguments = Stream.concat(Stream.of("-d", dir.resolve("classes").toString()), sources);
            // run returns 0 only when compilation succeeds, and null streams mean the standard
            // ones. Compiling shows that the added members and the interface fit together, e.g.
            // that the record really meets AuditableRecord.
            assertEquals(0, ToolProvider.getSystemJavaCompiler()
                    .run(null, null, null, arguments.toArray(String[]::new)));
        }
    }
}
