/*
 * Plain-value completion proposal that JdtConverter.convertProposal returns, with signatures in
 * dotted form.
 */
package net.portswigger.javatooling.api;

import java.util.Set;

public record CompletionProposal(Kind kind, String completion, int relevance, String name, String declarationSignature,
                                 Signature signature, Range range, Set<Flag> flags) {
}
