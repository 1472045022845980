/*
 * Empty interface serving as a common type for parts of a text line.
 */
package nus.font;

public interface TextLineComponent
{
}
