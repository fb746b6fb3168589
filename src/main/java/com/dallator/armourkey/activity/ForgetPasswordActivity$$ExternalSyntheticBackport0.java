/*
 * Declares an empty public final class in this package, with no fields or methods.
 */
package com.dallator.armourkey.activity;

public final class ForgetPasswordActivity$$ExternalSyntheticBackport0
{
}
