package burp;

import static org.eclipse.jdt.core.CompletionProposal.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import net.portswigger.javatooling.api.CompletionProposal;
import net.portswigger.javatooling.api.Flag;
import net.portswigger.javatooling.api.JavadocNode;
import net.portswigger.javatooling.api.JavadocTag;
import net.portswigger.javatooling.api.Kind;
import net.portswigger.javatooling.api.Parameter;
import net.portswigger.javatooling.api.Problem;
import net.portswigger.javatooling.api.Range;
import net.portswigger.javatooling.api.Severity;

import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.Signature;
import org.eclipse.jdt.core.compiler.CategorizedProblem;
import org.eclipse.jdt.core.dom.Javadoc;
import org.eclipse.jdt.core.dom.TagElement;

class JdtConverter {
    private static final String[] strings;
    private static final String[] cache;

    // Unpacks the encoded string table: length-prefixed parts, each XOR-ed with a 7-byte key.
    static {
        String[] decoded = new String[33];
        int count = 0;
        String packed = "\0\0\0\0\0\0\1\0\1\0\1\0\1\0\1\0\1\0\1\0\1\0\1\0\1\0\1\0\1\0\1\0\1\0\1\0\1\0";
        int packedLength = "\0\0\0\0\0\0\1\0\1\0\1\0\1\0\1\0\1\0\1\0\1\0\1\0\1\0\1\0\1\0\1\0\1\0\1\0\1\0".length();
        char partLength = '\u0006';
        int position = -1;
        boolean lastPart = false;
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + partLength).toCharArray();
            int j = 0;
            do {
                int key = switch (j % 7) {
                    case 0 -> 43;
                    case 1 -> 78;
                    case 2 -> 85;
                    case 3 -> 72;
                    case 4 -> 23;
                    case 5 -> 45;
                    default -> 49;
                };
                chars[j] = (char) (chars[j] ^ key);
                j++;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            position += partLength;
            if (position < packedLength) {
                partLength = packed.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            packed = "\0\0\0\0\0\0\0\1\0\1\0\1\0\1\0\1\0\1\0\1\0\1\0\1\0\1\0\1\0\1\0\1\0\1\0\1\0";
            packedLength = "\0\0\0\0\0\0\0\1\0\1\0\1\0\1\0\1\0\1\0\1\0\1\0\1\0\1\0\1\0\1\0\1\0\1\0\1\0".length();
            partLength = '\u0007';
            position = -1;
            lastPart = true;
        }
        strings = decoded;
        cache = new String[33];
    }

    static CompletionProposal convertProposal(org.eclipse.jdt.core.CompletionProposal proposal) {
        Kind kind = toKind(proposal.getKind(), proposal.getCompletion());
        String completion = toStringOrNull(proposal.getCompletion());
        String name = toNameString(proposal.getName());
        String declarationSignature = toDeclarationSignature(kind, proposal);
        net.portswigger.javatooling.api.Signature signature = toSignature(kind, proposal);
        Range range = toRange(proposal.getReplaceStart(), proposal.getReplaceEnd());
        EnumSet<Flag> flags = toFlags(proposal.getFlags());
        return new CompletionProposal(kind, completion, proposal.getRelevance(), name, declarationSignature, signature, range, flags);
    }

    static JavadocNode toJavadocNode(Javadoc javadoc) {
        return new JavadocNode(javadoc.toString(), Optional.empty(), toJavadocNodes(javadoc.tags()));
    }

    private static List<JavadocNode> toJavadocNodes(List<?> tags) {
        return tags.stream().map(JdtConverter::toJavadocElement).toList();
    }

    private static JavadocNode toJavadocElement(Object o) {
        if (o instanceof TagElement e) {
            return new JavadocNode(o.toString(), Optional.ofNullable(toJavadocTag(e.getTagName())), toJavadocNodes(e.fragments()));
        }
        return o == null ? null : new JavadocNode(o.toString());
    }

    static Set<Problem> toProblems(CategorizedProblem[] problems) {
        return problems == null ? Collections.emptySet() : Arrays.stream(problems).map(JdtConverter::toProblem).collect(Collectors.toSet());
    }

    private static Problem toProblem(CategorizedProblem p) {
        return new Problem(
                p.getMessage(),
                toSeverity(p),
                p.getSourceLineNumber(),
                new Range(p.getSourceStart(), p.getSourceEnd())
        );
    }

    private static Severity toSeverity(CategorizedProblem p) {
        if (p.isError()) {
            return Severity.ERROR;
        } else if (p.isWarning()) {
            return Severity.WARNING;
        } else if (p.isInfo()) {
            return Severity.INFO;
        }
        return Severity.NONE;
    }

    private static Kind toKind(int kind, char[] completion) {
        // @formatter:off
        return switch (kind) {
            case ANONYMOUS_CLASS_DECLARATION -> Kind.ANONYMOUS_CLASS_DECLARATION;
            case FIELD_REF -> Kind.FIELD_REF;
            case KEYWORD -> Kind.KEYWORD;
            case LABEL_REF -> Kind.LABEL_REF;
            case LOCAL_VARIABLE_REF -> Kind.LOCAL_VARIABLE_REF;
            case METHOD_REF -> Kind.METHOD_REF;
            case METHOD_DECLARATION -> Kind.METHOD_DECLARATION;
            case PACKAGE_REF -> Kind.PACKAGE_REF;
            case TYPE_REF -> toKindFromName(completion);
            case VARIABLE_DECLARATION -> Kind.VARIABLE_DECLARATION;
            case POTENTIAL_METHOD_DECLARATION -> Kind.POTENTIAL_METHOD_DECLARATION;
            case METHOD_NAME_REFERENCE -> Kind.METHOD_NAME_REFERENCE;
            case ANNOTATION_ATTRIBUTE_REF -> Kind.ANNOTATION_ATTRIBUTE_REF;
            case JAVADOC_FIELD_REF -> Kind.JAVADOC_FIELD_REF;
            case JAVADOC_METHOD_REF -> Kind.JAVADOC_METHOD_REF;
            case JAVADOC_TYPE_REF -> Kind.JAVADOC_TYPE_REF;
            case JAVADOC_VALUE_REF -> Kind.JAVADOC_VALUE_REF;
            case JAVADOC_PARAM_REF -> Kind.JAVADOC_PARAM_REF;
            case JAVADOC_BLOCK_TAG -> Kind.JAVADOC_BLOCK_TAG;
            case JAVADOC_INLINE_TAG -> Kind.JAVADOC_INLINE_TAG;
            case FIELD_IMPORT -> Kind.FIELD_IMPORT;
            case METHOD_IMPORT -> Kind.METHOD_IMPORT;
            case TYPE_IMPORT -> Kind.TYPE_IMPORT;
            case METHOD_REF_WITH_CASTED_RECEIVER -> Kind.METHOD_REF_WITH_CASTED_RECEIVER;
            case FIELD_REF_WITH_CASTED_RECEIVER -> Kind.FIELD_REF_WITH_CASTED_RECEIVER;
            case CONSTRUCTOR_INVOCATION -> Kind.CONSTRUCTOR_INVOCATION;
            case ANONYMOUS_CLASS_CONSTRUCTOR_INVOCATION -> Kind.ANONYMOUS_CLASS_CONSTRUCTOR_INVOCATION;
            case MODULE_DECLARATION -> Kind.MODULE_DECLARATION;
            case MODULE_REF -> Kind.MODULE_REF;
            case LAMBDA_EXPRESSION -> Kind.LAMBDA_EXPRESSION;
            default -> null;
        };
        // @formatter:on
    }

    static Kind toKindFromName(char[] completion) {
        if (completion == null) {
            return Kind.TYPE_REF;
        }
        String name = TypeNames.simpleName(new String(completion)).toLowerCase();
        return (name.endsWith(decryptString(-13617, 24730)) || (name.endsWith(decryptString(-13593, 10541)) || name.equals(decryptString(-13626, 18472)))) ? Kind.EXCEPTION_REF : Kind.TYPE_REF;
    }

    private static String toStringOrNull(char[] chars) {
        return chars == null ? null : String.valueOf(chars);
    }

    private static String toNameString(char[] name) {
        return name == null ? null : String.valueOf(name);
    }

    private static Range toRange(int from, int to) {
        return new Range(from, to);
    }

    private static String toDeclarationSignature(Kind kind, org.eclipse.jdt.core.CompletionProposal proposal) {
        char[] declarationSignature = proposal.getDeclarationSignature();
        if (kind == null || declarationSignature == null) {
            return null;
        }
        return switch (kind) {
            case ANONYMOUS_CLASS_DECLARATION, FIELD_REF, METHOD_REF, METHOD_DECLARATION, METHOD_NAME_REFERENCE,
                    POTENTIAL_METHOD_DECLARATION, ANNOTATION_ATTRIBUTE_REF, JAVADOC_FIELD_REF, JAVADOC_METHOD_REF,
                    JAVADOC_VALUE_REF, FIELD_IMPORT, METHOD_IMPORT, METHOD_REF_WITH_CASTED_RECEIVER,
                    FIELD_REF_WITH_CASTED_RECEIVER, CONSTRUCTOR_INVOCATION, ANONYMOUS_CLASS_CONSTRUCTOR_INVOCATION,
                    LAMBDA_EXPRESSION:
                yield Signature.toString(String.valueOf(declarationSignature));
            case PACKAGE_REF, TYPE_REF, JAVADOC_TYPE_REF, TYPE_IMPORT, EXCEPTION_REF, MODULE_REF:
                yield String.valueOf(declarationSignature);
            default:
                yield null;
        };
    }

    private static net.portswigger.javatooling.api.Signature toSignature(Kind kind, org.eclipse.jdt.core.CompletionProposal proposal) {
        char[] sig = proposal.getSignature();
        if (kind == null || sig == null) {
            return null;
        }
        // @formatter:off
        return switch (kind) {
            case ANONYMOUS_CLASS_DECLARATION,
                    METHOD_REF,
                    METHOD_DECLARATION,
                    METHOD_NAME_REFERENCE,
                    POTENTIAL_METHOD_DECLARATION,
                    JAVADOC_METHOD_REF,
                    METHOD_IMPORT,
                    METHOD_REF_WITH_CASTED_RECEIVER,
                    CONSTRUCTOR_INVOCATION,
                    ANONYMOUS_CLASS_CONSTRUCTOR_INVOCATION,
                    LAMBDA_EXPRESSION -> {
                yield toSignatureWithParameters(sig, proposal.findParameterNames(null), Flags.isVarargs(proposal.getFlags()));
            }
            case FIELD_REF,
                    ANNOTATION_ATTRIBUTE_REF,
                    JAVADOC_FIELD_REF, JAVADOC_VALUE_REF,
                    FIELD_IMPORT,
                    FIELD_REF_WITH_CASTED_RECEIVER,
                    TYPE_REF, TYPE_IMPORT, EXCEPTION_REF,
                    LOCAL_VARIABLE_REF, VARIABLE_DECLARATION -> toPlainSignature(sig);
            default -> null;
        };
        // @formatter:on
    }

    private static net.portswigger.javatooling.api.Signature toSignatureWithParameters(char[] sig, char[][] paramNames, boolean isVarargs) {
        String returnType = Signature.toString(String.valueOf(Signature.getReturnType(sig)));
        List<Parameter> parameters = toParameters(sig, paramNames, isVarargs);
        return new net.portswigger.javatooling.api.Signature(returnType, parameters);
    }

    private static net.portswigger.javatooling.api.Signature toPlainSignature(char[] sig) {
        String type = Signature.toString(String.valueOf(sig));
        return new net.portswigger.javatooling.api.Signature(type, null);
    }

    private static List<Parameter> toParameters(char[] sig, char[][] paramNames, boolean isVarargs) {
        char[][] parameterTypes = Signature.getParameterTypes(sig);
        List<Parameter> parameters = new LinkedList<>();
        for (int i = 0; i < parameterTypes.length; i++) {
            char[] parameterType = parameterTypes[i];
            char[] parameterName = paramNames == null ? null : paramNames[i];
            String type = Signature.toString(String.valueOf(parameterType));
            String name = parameterName == null ? null : String.valueOf(parameterName);
            parameters.add(new Parameter(type, name, isVarargs && i == parameterTypes.length - 1));
        }
        return parameters;
    }

    private static EnumSet<Flag> toFlags(int flags) {
        List<Flag> flagList = new ArrayList<>();
        // @formatter:off
        if (Flags.isAbstract(flags)) flagList.add(Flag.ABSTRACT);
        if (Flags.isAnnotation(flags)) flagList.add(Flag.ANNOTATION);
        if (Flags.isAnnnotationDefault(flags)) flagList.add(Flag.ANNOTATION_DEFAULT);
        if (Flags.isDefaultMethod(flags)) flagList.add(Flag.DEFAULT_METHOD);
        if (Flags.isDeprecated(flags)) flagList.add(Flag.DEPRECATED);
        if (Flags.isEnum(flags)) flagList.add(Flag.ENUM);
        if (Flags.isFinal(flags)) flagList.add(Flag.FINAL);
        if (Flags.isInterface(flags)) flagList.add(Flag.INTERFACE);
        if (Flags.isModule(flags)) flagList.add(Flag.MODULE);
        if (Flags.isNative(flags)) flagList.add(Flag.NATIVE);
        if (Flags.isNonSealed(flags)) flagList.add(Flag.NON_SEALED);
        if (Flags.isPrivate(flags)) flagList.add(Flag.PRIVATE);
        if (Flags.isProtected(flags)) flagList.add(Flag.PROTECTED);
        if (Flags.isPublic(flags)) flagList.add(Flag.PUBLIC);
        if (Flags.isRecord(flags)) flagList.add(Flag.RECORD);
        if (Flags.isSealed(flags)) flagList.add(Flag.SEALED);
        if (Flags.isStatic(flags)) flagList.add(Flag.STATIC);
        if (Flags.isStrictfp(flags)) flagList.add(Flag.STRICTFP);
        if (Flags.isSynchronized(flags)) flagList.add(Flag.SYNCHRONIZED);
        if (Flags.isTransient(flags)) flagList.add(Flag.TRANSIENT);
        if (Flags.isVolatile(flags)) flagList.add(Flag.VOLATILE);
        // @formatter:on
        return flagList.isEmpty() ? EnumSet.noneOf(Flag.class) : EnumSet.copyOf(flagList);
    }

    private static JavadocTag toJavadocTag(String tagName) {
        if (tagName == null) {
            return null;
        }
        // @formatter:off
        if (tagName.equals(decryptString(-13631, -25986))) return JavadocTag.AUTHOR;
        if (tagName.equals(decryptString(-13628, -3735))) return JavadocTag.CODE;
        if (tagName.equals(decryptString(-13630, 1160))) return JavadocTag.DEPRECATED;
        if (tagName.equals(decryptString(-13620, 31456))) return JavadocTag.DOCROOT;
        if (tagName.equals(decryptString(-13612, 30413))) return JavadocTag.EXCEPTION;
        if (tagName.equals(decryptString(-13629, -6344))) return JavadocTag.HIDDEN;
        if (tagName.equals(decryptString(-13606, -8137))) return JavadocTag.INDEX;
        if (tagName.equals(decryptString(-13615, 27418))) return JavadocTag.INHERITDOC;
        if (tagName.equals(decryptString(-13604, -8781))) return JavadocTag.LINK;
        if (tagName.equals(decryptString(-13609, -28623))) return JavadocTag.LINKPLAIN;
        if (tagName.equals(decryptString(-13602, -30730))) return JavadocTag.LITERAL;
        if (tagName.equals(decryptString(-13622, 29845))) return JavadocTag.PARAM;
        if (tagName.equals(decryptString(-13618, 15812))) return JavadocTag.PROVIDES;
        if (tagName.equals(decryptString(-13601, 5987))) return JavadocTag.RETURN;
        if (tagName.equals(decryptString(-13632, -2114))) return JavadocTag.SEE;
        if (tagName.equals(decryptString(-13608, 23015))) return JavadocTag.SERIAL;
        if (tagName.equals(decryptString(-13619, 10296))) return JavadocTag.SERIALDATA;
        if (tagName.equals(decryptString(-13614, -18664))) return JavadocTag.SERIALFIELD;
        if (tagName.equals(decryptString(-13625, 24632))) return JavadocTag.SINCE;
        if (tagName.equals(decryptString(-13624, -3889))) return JavadocTag.SUMMARY;
        if (tagName.equals(decryptString(-13616, -10091))) return JavadocTag.THROWS;
        if (tagName.equals(decryptString(-13611, -24852))) return JavadocTag.USES;
        if (tagName.equals(decryptString(-13623, 23389))) return JavadocTag.VALUE;
        if (tagName.equals(decryptString(-13613, 9636))) return JavadocTag.VERSION;
        if (tagName.equals(decryptString(-13627, -31192))) return JavadocTag.API_NOTE;
        if (tagName.equals(decryptString(-13607, -2296))) return JavadocTag.IMPL_SPEC;
        if (tagName.equals(decryptString(-13605, -19771))) return JavadocTag.IMPL_NOTE;
        if (tagName.equals(decryptString(-13603, -6530))) return JavadocTag.SNIPPET;
        if (tagName.equals(decryptString(-13610, -295))) return JavadocTag.HIGHLIGHT;
        if (tagName.equals(decryptString(-13621, -20128))) return JavadocTag.REPLACE;
        // @formatter:on
        return null;
    }

// Decrypts the table entry selected by id with a key derived from keyId, caching the result.
private static String decryptString(int id, int keyId) {
    int index = (id ^ 0xFFFFCAC7) & 0xFFFF;
    if (cache[index] != null) {
        return cache[index];
    }
    char[] chars = strings[index].toCharArray();
    int seed = switch (chars[0] & 255) {
        case 0 -> 85;
        case 1 -> 214;
        case 2 -> 141;
        case 3 -> 210;
        case 4 -> 1;
        case 5 -> 44;
        case 6 -> 127;
        case 7 -> 25;
        case 8 -> 134;
        case 9 -> 32;
        case 10 -> 208;
        case 11 -> 200;
        case 12 -> 124;
        case 13 -> 40;
        case 14 -> 249;
        case 15 -> 19;
        case 16 -> 159;
        case 17 -> 83;
        case 18 -> 156;
        case 19 -> 104;
        case 20 -> 157;
        case 21 -> 113;
        case 22 -> 218;
        case 23 -> 99;
        case 24 -> 72;
        case 25 -> 96;
        case 26 -> 198;
        case 27 -> 221;
        case 28 -> 128;
        case 29 -> 55;
        case 30 -> 178;
        case 31 -> 50;
        case 32 -> 97;
        case 33 -> 67;
        case 34 -> 102;
        case 35 -> 81;
        case 36 -> 123;
        case 37 -> 12;
        case 38 -> 239;
        case 39 -> 158;
        case 40 -> 73;
        case 41 -> 181;
        case 42 -> 136;
        case 43 -> 243;
        case 44 -> 18;
        case 45 -> 137;
        case 46 -> 77;
        case 47 -> 11;
        case 48 -> 84;
        case 49 -> 36;
        case 50 -> 117;
        case 51 -> 250;
        case 52 -> 119;
        case 53 -> 115;
        case 54 -> 80;
        case 55 -> 21;
        case 56 -> 65;
        case 57 -> 209;
        case 58 -> 92;
        case 59 -> 93;
        case 60 -> 51;
        case 61 -> 26;
        case 62 -> 144;
        case 63 -> 182;
        case 64 -> 169;
        case 65 -> 252;
        case 66 -> 188;
        case 67 -> 103;
        case 68 -> 203;
        case 69 -> 88;
        case 70 -> 34;
        case 71 -> 151;
        case 72 -> 194;
        case 73 -> 70;
        case 74 -> 37;
        case 75 -> 165;
        case 76 -> 161;
        case 77 -> 230;
        case 78 -> 14;
        case 79 -> 212;
        case 80 -> 248;
        case 81 -> 213;
        case 82 -> 105;
        case 83 -> 153;
        case 84 -> 215;
        case 85 -> 22;
        case 86 -> 204;
        case 87 -> 41;
        case 88 -> 9;
        case 89 -> 192;
        case 90 -> 163;
        case 91 -> 35;
        case 92 -> 112;
        case 93 -> 195;
        case 94 -> 38;
        case 95 -> 255;
        case 96 -> 238;
        case 97 -> 122;
        case 98 -> 185;
        case 99 -> 120;
        case 100 -> 251;
        case 101 -> 28;
        case 102 -> 220;
        case 103 -> 75;
        case 104 -> 111;
        case 105 -> 173;
        case 106 -> 227;
        case 107 -> 207;
        case 108 -> 0;
        case 109 -> 46;
        case 110 -> 146;
        case 111 -> 179;
        case 112 -> 143;
        case 113 -> 63;
        case 114 -> 231;
        case 115 -> 64;
        case 116 -> 160;
        case 117 -> 147;
        case 118 -> 91;
        case 119 -> 211;
        case 120 -> 47;
        case 121 -> 5;
        case 122 -> 202;
        case 123 -> 197;
        case 124 -> 118;
        case 125 -> 49;
        case 126 -> 196;
        case 127 -> 45;
        case 128 -> 177;
        case 129 -> 162;
        case 130 -> 53;
        case 131 -> 148;
        case 132 -> 176;
        case 133 -> 43;
        case 134 -> 129;
        case 135 -> 171;
        case 136 -> 145;
        case 137 -> 108;
        case 138 -> 109;
        case 139 -> 121;
        case 140 -> 107;
        case 141 -> 174;
        case 142 -> 184;
        case 143 -> 225;
        case 144 -> 60;
        case 145 -> 191;
        case 146 -> 247;
        case 147 -> 242;
        case 148 -> 241;
        case 149 -> 152;
        case 150 -> 2;
        case 151 -> 175;
        case 152 -> 245;
        case 153 -> 166;
        case 154 -> 142;
        case 155 -> 29;
        case 156 -> 74;
        case 157 -> 94;
        case 158 -> 167;
        case 159 -> 186;
        case 160 -> 139;
        case 161 -> 229;
        case 162 -> 17;
        case 163 -> 219;
        case 164 -> 89;
        case 165 -> 71;
        case 166 -> 6;
        case 167 -> 86;
        case 168 -> 52;
        case 169 -> 90;
        case 170 -> 62;
        case 171 -> 154;
        case 172 -> 190;
        case 173 -> 226;
        case 174 -> 59;
        case 175 -> 224;
        case 176 -> 24;
        case 177 -> 138;
        case 178 -> 131;
        case 179 -> 13;
        case 180 -> 78;
        case 181 -> 66;
        case 182 -> 172;
        case 183 -> 199;
        case 184 -> 244;
        case 185 -> 193;
        case 186 -> 201;
        case 187 -> 16;
        case 188 -> 82;
        case 189 -> 8;
        case 190 -> 228;
        case 191 -> 76;
        case 192 -> 116;
        case 193 -> 7;
        case 194 -> 87;
        case 195 -> 33;
        case 196 -> 56;
        case 197 -> 48;
        case 198 -> 155;
        case 199 -> 206;
        case 200 -> 183;
        case 201 -> 27;
        case 202 -> 235;
        case 203 -> 223;
        case 204 -> 236;
        case 205 -> 187;
        case 206 -> 58;
        case 207 -> 110;
        case 208 -> 168;
        case 209 -> 20;
        case 210 -> 140;
        case 211 -> 133;
        case 212 -> 57;
        case 213 -> 30;
        case 214 -> 68;
        case 215 -> 39;
        case 216 -> 23;
        case 217 -> 106;
        case 218 -> 15;
        case 219 -> 132;
        case 220 -> 101;
        case 221 -> 61;
        case 222 -> 69;
        case 223 -> 114;
        case 224 -> 253;
        case 225 -> 216;
        case 226 -> 42;
        case 227 -> 205;
        case 228 -> 232;
        case 229 -> 217;
        case 230 -> 126;
        case 231 -> 10;
        case 232 -> 54;
        case 233 -> 95;
        case 234 -> 164;
        case 235 -> 31;
        case 236 -> 79;
        case 237 -> 222;
        case 238 -> 189;
        case 239 -> 130;
        case 240 -> 246;
        case 241 -> 135;
        case 242 -> 233;
        case 243 -> 100;
        case 244 -> 125;
        case 245 -> 3;
        case 246 -> 4;
        case 247 -> 237;
        case 248 -> 98;
        case 249 -> 150;
        case 250 -> 240;
        case 251 -> 234;
        case 252 -> 170;
        case 253 -> 254;
        case 254 -> 149;
        default -> 180;
    };
    int seed2 = keyId & 255;
    int key1 = seed2 - seed;
    if (key1 < 0) {
        key1 += 256;
    }
    int seed3 = (keyId & 65535) >>> 8;
    int key2 = seed3 - seed;
    if (key2 < 0) {
        key2 += 256;
    }
    int i = 0;
    while (i < chars.length) {
        if (i % 2 == 0) {
            chars[i] = ((char) (chars[i] ^ key1));
            key1 = ((key1 >>> 3 | key1 << 5) ^ chars[i]) & 255;
        } else {
            chars[i] = ((char) (chars[i] ^ key2));
            key2 = ((key2 >>> 3 | key2 << 5) ^ chars[i]) & 255;
        }
        i++;
    }
    cache[index] = new String(chars).intern();
    return cache[index];
}

}
