/*
 * Tests the three conversions in JdtConverter. Proposals of method, field and keyword kind come
 * from a helper that fixes relevance, location and replace range. The Javadoc tree and the
 * problems both come from the same parsed SOURCE, which yields one unused-local warning and one
 * type-mismatch error. Expected lines and offsets are derived from SOURCE, so they hold only while
 * its layout is unchanged.
 */
package burp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import net.portswigger.javatooling.api.CompletionProposal;
import net.portswigger.javatooling.api.Flag;
import net.portswigger.javatooling.api.JavadocNode;
import net.portswigger.javatooling.api.Kind;
import net.portswigger.javatooling.api.Parameter;
import net.portswigger.javatooling.api.Problem;
import net.portswigger.javatooling.api.Range;
import net.portswigger.javatooling.api.Severity;
import net.portswigger.javatooling.api.Signature;

import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.compiler.CategorizedProblem;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.Javadoc;
import org.eclipse.jdt.core.dom.TagElement;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.junit.jupiter.api.Test;

class JdtConverterTest {
    private static final String SOURCE = """
            class B {
                /**
                 * Adds, see {@link java.lang.Math}.
                 * @param a the first
                 */
                void m(int a) {
                    int unused = 1;
                }
                int n() {
                    return "text";
                }
            }
            """;

    private static CompilationUnit parse() {
        ASTParser parser = ASTParser.newParser(AST.getJLSLatest());
        parser.setSource(SOURCE.toCharArray());
        parser.setUnitName("B.java");
        // The running VM's boot classpath lets String and java.lang.Math resolve.
        parser.setEnvironment(null, null, null, true);
        // Binding resolution makes the parser run the semantic checks that report both expected
        // problems.
        parser.setResolveBindings(true);
        return (CompilationUnit) parser.createAST(null);
    }

    /**
     * Every proposal gets location 12, replace range 8 to 12 and relevance 42; the name is the
     * completion without "()", so "format()" gives "format", and null signatures pass through as
     * null.
     */
    private static org.eclipse.jdt.core.CompletionProposal proposal(int kind, String completion, String declaration, String signature, int flags) {
        org.eclipse.jdt.core.CompletionProposal proposal = org.eclipse.jdt.core.CompletionProposal.create(kind, 12);
        proposal.setCompletion(completion.toCharArray());
        proposal.setName(completion.replace("()", "").toCharArray());
        proposal.setDeclarationSignature(declaration == null ? null : declaration.toCharArray());
        proposal.setSignature(signature == null ? null : signature.toCharArray());
        proposal.setFlags(flags);
        proposal.setReplaceRange(8, 12);
        proposal.setRelevance(42);
        return proposal;
    }

    @Test
    void convertsMethodProposalWithParameterNamesAndVarargs() {
        org.eclipse.jdt.core.CompletionProposal method = proposal(org.eclipse.jdt.core.CompletionProposal.METHOD_REF, "format()",
                "Ljava.lang.String;", "(Ljava.lang.String;[Ljava.lang.Object;)Ljava.lang.String;",
                Flags.AccPublic | Flags.AccStatic | Flags.AccVarargs);
        // Names pair by position with the signature's parameter types: String to format, Object[]
        // to args.
        method.setParameterNames(new char[][] {"format".toCharArray(), "args".toCharArray()});

        CompletionProposal result = JdtConverter.convertProposal(method);

        assertEquals(Kind.METHOD_REF, result.kind());
        assertEquals("format()", result.completion());
        assertEquals(42, result.relevance());
        assertEquals("format", result.name());
        // "Ljava.lang.String;" comes back dotted as "java.lang.String".
        assertEquals("java.lang.String", result.declarationSignature());
        // Only the last parameter is marked varargs, and its array type is rendered with a "[]"
        // suffix.
        assertEquals(new Signature("java.lang.String", List.of(new Parameter("java.lang.String", "format", false),
                new Parameter("java.lang.Object[]", "args", true))), result.signature());
        assertEquals(new Range(8, 12), result.range());
        // containsAll checks only that these two flags are present, so the set may also hold one
        // for varargs.
        assertTrue(result.flags().containsAll(EnumSet.of(Flag.PUBLIC, Flag.STATIC)));
    }

    @Test
    void convertsFieldProposalWithPlainSignature() {
        CompletionProposal result = JdtConverter.convertProposal(proposal(org.eclipse.jdt.core.CompletionProposal.FIELD_REF, "out",
                "Ljava.lang.System;", "Ljava.io.PrintStream;", Flags.AccPublic | Flags.AccStatic | Flags.AccFinal));

        // A non-method signature keeps its type but has null parameters; record equality compares
        // the EnumSet by Set.equals.
        assertEquals(new CompletionProposal(Kind.FIELD_REF, "out", 42, "out", "java.lang.System",
                new Signature("java.io.PrintStream", null), new Range(8, 12), EnumSet.of(Flag.FINAL, Flag.PUBLIC, Flag.STATIC)), result);
    }

    @Test
    void convertsKeywordProposalWithoutSignatures() {
        CompletionProposal result = JdtConverter.convertProposal(
                proposal(org.eclipse.jdt.core.CompletionProposal.KEYWORD, "return", null, null, 0));

        // Null signatures stay null, and flags 0 gives an empty set.
        assertEquals(new CompletionProposal(Kind.KEYWORD, "return", 42, "return", null, null, new Range(8, 12),
                EnumSet.noneOf(Flag.class)), result);
    }

    @Test
    void convertsJavadocToTreeOfTagElements() {
        TypeDeclaration type = (TypeDeclaration) parse().types().get(0);
        // Method m, the first declared, is the one carrying the Javadoc.
        Javadoc javadoc = type.getMethods()[0].getJavadoc();

        JavadocNode root = JdtConverter.toJavadocNode(javadoc);

        assertEquals(javadoc.toString(), root.text());
        // Two children, one per top-level tag: the untagged description first, then @param.
        assertEquals(2, root.children().size());
        assertEquals(javadoc.tags().get(1).toString(), root.children().get(1).text());
        // Fragment 0 of the description is its leading text, so fragment 1 is the inline link tag.
        TagElement link = (TagElement) ((TagElement) javadoc.tags().get(0)).fragments().get(1);
        JavadocNode linkNode = root.children().get(0).children().get(1);
        assertEquals(link.toString(), linkNode.text());
        assertEquals(List.of(new JavadocNode("java.lang.Math")), linkNode.children());
    }

    @Test
    void convertsProblemsWithSeverityLineAndRange() {
        // A null array yields an empty set rather than an exception.
        assertEquals(Set.of(), JdtConverter.toProblems(null));

        CompilationUnit unit = parse();
        CategorizedProblem[] problems = Arrays.copyOf(unit.getProblems(), unit.getProblems().length, CategorizedProblem[].class);
        // The expected ranges end at offset + 5, the last character of the six-character "unused"
        // and of the quoted "text", so the range end is inclusive.
        int unused = SOURCE.indexOf("unused");
        int text = SOURCE.indexOf("\"text\"");

        // Comparing as sets makes the order in which problems are reported irrelevant.
        assertEquals(Set.of(
                new Problem("The value of the local variable unused is not used", Severity.WARNING, 7, new Range(unused, unused + 5)),
                new Problem("Type mismatch: cannot convert from String to int", Severity.ERROR, 10, new Range(text, text + 5))),
                JdtConverter.toProblems(problems));
    }
}
