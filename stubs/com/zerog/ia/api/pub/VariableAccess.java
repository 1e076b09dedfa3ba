/*
 * Stand-in for the installer runtime's API, which ships only with the installer builder.
 * Not part of the product: it holds just what the project's code calls.
 */
package com.zerog.ia.api.pub;

/**
 * Reads installer variables.
 */
public interface VariableAccess
{
    /**
     * Returns the text with each $NAME$ replaced by the value of installer variable NAME, or by
     * "" for a variable that was never set.
     */
    String substitute(String text);
}
