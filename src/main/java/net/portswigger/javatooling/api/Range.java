/*
 * Start and end character offsets into the source text.
 */
package net.portswigger.javatooling.api;

public record Range(int from, int to) {
}
