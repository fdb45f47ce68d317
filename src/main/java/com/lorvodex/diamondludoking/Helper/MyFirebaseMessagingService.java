/*
 * Declares an empty class with no fields or methods.
 */
package com.lorvodex.diamondludoking.Helper;

public class MyFirebaseMessagingService
{
}
