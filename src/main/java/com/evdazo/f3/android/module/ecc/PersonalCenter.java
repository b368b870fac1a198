/*
 * Declares an empty class with no fields or methods.
 */
package com.evdazo.f3.android.module.ecc;

public class PersonalCenter {
}
