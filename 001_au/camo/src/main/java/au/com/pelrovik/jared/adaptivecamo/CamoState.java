/*
 * Flags a CamoPlayer can hold together in its state set.
 */
package au.com.pelrovik.jared.adaptivecamo;

public enum CamoState {
    INVISIBLITY, USAGE, COOLDOWN
};
