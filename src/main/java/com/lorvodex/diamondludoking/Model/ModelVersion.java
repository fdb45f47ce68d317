/*
 * Holds no fields, so a reply parsed into it keeps no data.
 */
package com.lorvodex.diamondludoking.Model;

public class ModelVersion {
}
