package com.lk.villages68.entity;

import com.lk.villages68.NpcFaction;
import com.lk.villages68.Settlement;
import com.lk.villages68.Settlements;

import org.jetbrains.annotations.Nullable;

public interface Member {

    int settlementId();

    void setSettlementId(int id);

    NpcFaction faction();

    void setFaction(NpcFaction faction);

    /** The settlement this person belongs to, or null if there is none. */
    @Nullable
    default Settlement settlement() {
        Settlements s = Settlements.get();
        // An id of 0 or below means no settlement. Null also comes back while there is no
        // Settlements instance.
        return s == null || settlementId() <= 0 ? null : s.byId(settlementId());
    }
}
