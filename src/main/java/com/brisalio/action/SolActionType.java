/*
 * Lists the twenty kinds of action and ties each one to its lowercase snake-case name used in
 * JSON; fromJsonName maps a name back to its constant.
 */
package com.brisalio.action;

public enum SolActionType
{
    SAY("say"),
    WHISPER("whisper"),
    SET_MODE("set_mode"),
    SPAWN_PARTICLE("spawn_particle"),
    PLAY_SOUND("play_sound"),
    BUILD_BLUEPRINT("build_blueprint"),
    TEMPORARY_BUILD_BLUEPRINT("temporary_build_blueprint"),
    PREVIEW_BLUEPRINT("preview_blueprint"),
    CANCEL_BEHAVIOR("cancel_behavior"),
    ACTIVATE_NEAREST_REDSTONE("activate_nearest_redstone"),
    ACTIVATE_REMEMBERED_REDSTONE("activate_remembered_redstone"),
    DISPLAY_CLOCK_FACE("display_clock_face"),
    CONTROL_SYZYGY_GPIO("control_syzygy_gpio"),
    PLAY_SYZYGY_NOTE("play_syzygy_note"),
    MOVE_TO("move_to"),
    WANDER("wander"),
    INSPECT_STRUCTURE("inspect_structure"),
    DESIGN_STRUCTURE("design_structure"),
    GENERATE_STRUCTURE("generate_structure"),
    MUTATE_STRUCTURE("mutate_structure");

    /**
     * Fixed at construction and unique per constant, so a lookup by name finds at most one match.
     */
    private final String jsonName;

    SolActionType(String jsonName)
    {
        this.jsonName = jsonName;
    }

    public String getJsonName()
    {
        return jsonName;
    }

    /**
     * Linear scan with a case-insensitive comparison, so "SAY" and "say" both return SAY; an
     * unknown name or null returns null rather than throwing.
     */
    public static SolActionType fromJsonName(String name)
    {
        for (SolActionType type : values())
        {
            if (type.jsonName.equalsIgnoreCase(name))
            {
                return type;
            }
        }
        return null;
    }
}
