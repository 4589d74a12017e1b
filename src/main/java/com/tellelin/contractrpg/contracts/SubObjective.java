/*
 * Holds one step of a multi-step contract and converts it to and from a semicolon-separated
 * string. The constructor replaces a null objective with "ANY" and raises the requirement to at
 * least 1.
 */
package com.tellelin.contractrpg.contracts;

/**
 * One step of a multi-step contract: a MissionType, its objective and the
 * required amount.
 */
public class SubObjective {

    private final MissionType type;
    private final String objective;
    private final int requirement;

    public SubObjective(MissionType type, String objective, int requirement) {
        this.type = type;
        this.objective = objective != null ? objective : "ANY";
        this.requirement = Math.max(1, requirement);
    }

    public MissionType getType() { return type; }
    public String getObjective() { return objective; }
    public int getRequirement() { return requirement; }

    /** Compact single-line form for storage: TYPE;objective;requirement */
    public String serialize() {
        return type.name() + ";" + objective + ";" + requirement;
    }

    public static SubObjective deserialize(String raw) {
        if (raw == null || raw.isEmpty()) return null;
        // The limit of 3 leaves any extra semicolons inside the last part, which then fails to
        // parse. For example, "MINING;STONE;64" gives MINING, STONE and 64.
        String[] parts = raw.split(";", 3);
        if (parts.length < 3) return null;
        try {
            MissionType t = MissionType.valueOf(parts[0].trim().toUpperCase());
            return new SubObjective(t, parts[1].trim(), Integer.parseInt(parts[2].trim()));
        } catch (Exception e) {
            return null;
        }
    }
}
