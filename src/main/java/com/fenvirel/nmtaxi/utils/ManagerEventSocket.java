/*
 * Declares an empty public class with no fields, methods or behavior.
 */
package com.fenvirel.nmtaxi.utils;

public class ManagerEventSocket {

}
