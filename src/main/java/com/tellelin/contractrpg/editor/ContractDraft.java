package com.tellelin.contractrpg.editor;

import com.tellelin.contractrpg.contracts.Contract;
import com.tellelin.contractrpg.contracts.ContractType;
import com.tellelin.contractrpg.contracts.LootReward;
import com.tellelin.contractrpg.contracts.MissionType;
import com.tellelin.contractrpg.contracts.SubObjective;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Mutable editing state for the in-game contract editor.
 * The reward commands and their display labels are kept as parallel lists.
 */
public class ContractDraft {

    public String id;
    public boolean isNew;

    public String displayName = "<white>New Mission";
    public List<String> description = new ArrayList<>();

    public ContractType type = ContractType.DAILY;
    public MissionType missionType = MissionType.HUNTING;
    public String objective = "ZOMBIE";
    public int requirement = 10;

    public int money = 0;                // broken out from eco give command

    public int exp = 0;
    public int points = 0;
    public int levelReq = 1;

    public String rarity = "common";
    // item rewards
    public List<LootReward> loot = new ArrayList<>();
    // parallel lists: non-eco commands + their display label
    public List<String> commands = new ArrayList<>();
    public List<String> commandDisplays = new ArrayList<>();
    // party
    public boolean partyShared = false;
    public boolean partySplitReward = false;

    // worlds + anti-farm cooldown in milliseconds
    public List<String> worlds = new ArrayList<>();
    public int antiFarmMs = 0;
    // multi-step chain
    public List<SubObjective> subObjectives = new ArrayList<>();
    // addon data
    public Map<String, Object> addonData = new HashMap<>();
    /**
     * Returns the default when the key is missing or its value is not a Number. Decimals are
     * truncated, so 2.9 gives 2.
     */
    public int addonInt(String clave, int porDefecto) {
        Object v = addonData.get(clave);
        return v instanceof Number ? ((Number) v).intValue() : porDefecto;
    }

    public ContractDraft(String id, boolean isNew) {
        this.id = id;
        this.isNew = isNew;
    }

    /** Builds a draft from an existing contract (edit mode). */
    public static ContractDraft fromContract(Contract c) {
        // isNew is false, so the draft edits an existing id.
        ContractDraft d = new ContractDraft(c.getId(), false);
        d.displayName = c.getDisplayName();
        // Collections are copied, so editing the draft leaves the source contract unchanged.
        d.description = new ArrayList<>(c.getDescription());
        d.type = c.getContractType();
        d.missionType = c.getMissionType();
        d.objective = c.getMissionObjective();
        d.requirement = c.getMissionRequirement();
        d.exp = c.getExperienceReward();
        d.points = c.getContractPointsReward();
        d.levelReq = c.getLevelRequirement();
        d.rarity = c.getRarity();
        d.partyShared = c.isPartyShared();
        d.partySplitReward = c.isPartySplitReward();
        d.worlds = new ArrayList<>(c.getWorlds());
        d.addonData = new HashMap<>(c.getAddonData());
        d.antiFarmMs = c.getAntiFarmMs();
        d.subObjectives = new ArrayList<>(c.getSubObjectives());
        d.loot = new ArrayList<>(c.getItemRewards());

        // Break rewards into eco (money) + everything else
        List<String> displays = new ArrayList<>(c.getDisplayRewards());
        for (String r : c.getRewards()) {
            String[] p = r.trim().split("\\s+");
            // Only "eco give <target> <amount>" with at least four tokens counts as money. For
            // example, "eco give %player% 250" sets money to 250 and drops that command from
            // commands.
            if (p.length >= 4 && p[0].equalsIgnoreCase("eco") && p[1].equalsIgnoreCase("give")) {
                // A non-integer amount (a decimal or a placeholder) is kept as a plain command,
                // with its label. If there are several eco commands, the last one wins.
                try {
                    d.money = Integer.parseInt(p[3]);
                } catch (NumberFormatException e) {
                    d.commands.add(r);
                    continue;
                }
                // Removes the first matching money label, so the remaining labels line up with
                // commands by position.
                displays.remove(d.money + " de Dinero");
            } else {
                d.commands.add(r);
            }
        }
        d.commandDisplays = new ArrayList<>(displays);
        // keep parallel size: pad display shorter
        while (d.commandDisplays.size() < d.commands.size()) d.commandDisplays.add("");
        return d;
    }

    /** Builds a Contract from this draft. */
    public Contract toContract() {
        List<String> rewards = new ArrayList<>();
        List<String> displayRewards = new ArrayList<>();
        // Money of 0 or less emits no eco command and no money label.
        if (money > 0) {
            rewards.add("eco give %player% " + money);
            displayRewards.add(money + " de Dinero");
        }
        for (int i = 0; i < commands.size(); i++) {
            String cmd = commands.get(i);
            // Blank commands are dropped along with their label.
            if (cmd == null || cmd.trim().isEmpty()) continue;
            rewards.add(cmd.trim());
            String disp = i < commandDisplays.size() ? commandDisplays.get(i) : "";
            displayRewards.add((disp == null || disp.trim().isEmpty()) ? "Special reward" : disp.trim());
        }
        Contract c = new Contract(id, displayName, description, type, missionType,
                objective, requirement, rewards, displayRewards, exp, points, levelReq, rarity, loot);
        c.setPartyShared(partyShared);
        c.setPartySplitReward(partySplitReward);
        // The setters receive copies, so further edits to the draft do not reach the built
        // contract through these collections.
        c.setWorlds(new ArrayList<>(worlds));
        c.setAntiFarmMs(antiFarmMs);
        c.setSubObjectives(new ArrayList<>(subObjectives));
        c.setAddonData(new HashMap<>(addonData));
        return c;
    }
}
