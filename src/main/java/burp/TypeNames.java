/*
 * Strips the package prefix: "java.lang.String" becomes "String", and a dotless name comes back
 * unchanged.
 */
package burp;

class TypeNames {
    static String simpleName(String qualifiedName) {
        return qualifiedName.substring(qualifiedName.lastIndexOf('.') + 1);
    }
}
