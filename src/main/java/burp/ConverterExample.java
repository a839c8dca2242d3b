/*
 * Parses the Java file named by the first argument with bindings resolved against the running
 * JVM's boot classpath, then prints the problems JdtConverter makes of the compiler problems. It
 * then walks every node of the tree, and for each type or method declaration prints its converted
 * Javadoc, if any, and a converted proposal built from the declaration's binding. Parsing must
 * finish first, because both toProposal methods read bindings that exist only because the parser
 * was asked to resolve them.
 */
package burp;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.jdt.core.CompletionProposal;
import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.Signature;
import org.eclipse.jdt.core.compiler.CategorizedProblem;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.Javadoc;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;

// Runs JdtConverter on a Java source file. The completion proposals stand in for those of JDT's code assist,
// which the larger program runs: one per type and one per method of the file.
class ConverterExample {
    /**
     * With no argument, args[0] throws before any parsing starts.
     */
    public static void main(String[] args) throws IOException {
        Path file = Path.of(args[0]);
        ASTParser parser = ASTParser.newParser(AST.JLS17);
        Map<String, String> options = JavaCore.getOptions();
        // Sets source and compliance to Java 17 in the options map, which only takes effect
        // because the map is handed to the parser on the next line.
        JavaCore.setComplianceOptions(JavaCore.VERSION_17, options);
        parser.setCompilerOptions(options);
        parser.setSource(Files.readString(file).toCharArray());
        parser.setUnitName(file.getFileName().toString());
        // No classpath or sourcepath is given; the true flag adds the running VM's boot classpath,
        // so JDK types such as String resolve.
        parser.setEnvironment(null, null, null, true);
        parser.setResolveBindings(true);
        // Recovery keeps bindings available for code that has errors, which both toProposal
        // methods call resolveBinding on.
        parser.setBindingsRecovery(true);
        CompilationUnit unit = (CompilationUnit) parser.createAST(null);

        // getProblems is typed as IProblem[]; copying into a CategorizedProblem[] gives toProblems
        // the array type it takes, and throws ArrayStoreException if any element is of another
        // kind.
        CategorizedProblem[] problems = Arrays.copyOf(unit.getProblems(), unit.getProblems().length, CategorizedProblem[].class);
        JdtConverter.toProblems(problems).forEach(System.out::println);
        unit.accept(new ASTVisitor() {
            @Override
            public void preVisit(ASTNode node) {
                // preVisit runs for every node, so nested and local types and their methods are
                // reached too, and enums and records count as type declarations.
                if (node instanceof AbstractTypeDeclaration || node instanceof MethodDeclaration) {
                    Javadoc javadoc = ((BodyDeclaration) node).getJavadoc();
                    if (javadoc != null) {
                        System.out.println(JdtConverter.toJavadocNode(javadoc));
                    }
                    System.out.println(JdtConverter.convertProposal(node instanceof MethodDeclaration method
                            ? toProposal(method) : toProposal((AbstractTypeDeclaration) node)));
                }
            }
        });
    }

    private static CompletionProposal toProposal(AbstractTypeDeclaration type) {
        // TYPE_REF proposal anchored at the start offset of the type's name.
        CompletionProposal proposal = CompletionProposal.create(CompletionProposal.TYPE_REF, type.getName().getStartPosition());
        // For class B in package burp the completion is "burp.B".
        proposal.setCompletion(type.resolveBinding().getQualifiedName().toCharArray());
        return proposal;
    }

    private static CompletionProposal toProposal(MethodDeclaration method) {
        IMethodBinding binding = method.resolveBinding();
        SimpleName name = method.getName();
        CompletionProposal proposal = CompletionProposal.create(CompletionProposal.METHOD_REF, name.getStartPosition());
        proposal.setName(binding.getName().toCharArray());
        // For method m the completion becomes "m()".
        proposal.setCompletion((binding.getName() + "()").toCharArray());
        proposal.setDeclarationSignature(toSignature(binding.getDeclaringClass()).toCharArray());
        String[] parameterTypes = Arrays.stream(binding.getParameterTypes()).map(ConverterExample::toSignature).toArray(String[]::new);
        // For void m(int a) this builds "(I)V".
        proposal.setSignature(Signature.createMethodSignature(parameterTypes, toSignature(binding.getReturnType())).toCharArray());
        // Names come from the AST in declaration order, so they line up with parameterTypes.
        proposal.setParameterNames(((List<?>) method.parameters()).stream()
                .map(p -> ((SingleVariableDeclaration) p).getName().getIdentifier().toCharArray()).toArray(char[][]::new));
        // ORing in AccVarargs makes the varargs bit present whenever the binding reports varargs.
        proposal.setFlags(binding.getModifiers() | (binding.isVarargs() ? Flags.AccVarargs : 0));
        // A name starting at 20 with length 1 gives the range 20 to 21.
        proposal.setReplaceRange(name.getStartPosition(), name.getStartPosition() + name.getLength());
        return proposal;
    }

    private static String toSignature(ITypeBinding type) {
        // The true argument yields the resolved form, so "java.lang.String" becomes
        // "Ljava.lang.String;" and "int" becomes "I".
        return Signature.createTypeSignature(type.getQualifiedName(), true);
    }
}
