package com.pelbelix.nexustrianglescommon;

/**
 * The preference screen from platform level 11 on (SettingsActivity launches it there): the same
 * screen as PreferenceActivityOld.
 */
public class PreferenceActivityNew extends PreferenceActivityOld {
}
