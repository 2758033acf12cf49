/*
 * Declares an empty package-private class with no members.
 */
package com.valromex.proxy;

class tra {

}
