/*
 * Declares an empty class in the utils package with no members.
 */
package com.SolsaNia.utils;

public class Down {
}
