package com.brisalio.audio;

/**
 * One imported track of the custom disc catalog, stored as-is (field names) in custom_discs/catalog.json.
 * The playable audio is custom_discs/tracks/&lt;trackId&gt;.ogg; waveformFile is relative to custom_discs/.
 */
public class CustomDiscEntry {
    public String trackId = "";
    public String title = "";
    public String sourceFile = "";
    public String waveformFile = "";
    public String visualizerProfile = "spectral_sol";
    public float durationSeconds;
    public boolean enabled = true;
    public boolean dropEnabled = true;
    public boolean valid;
}
