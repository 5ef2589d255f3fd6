// Stand-in for org.bukkit.entity.HumanEntity: only what ZalraLor calls.
package org.bukkit.entity;

public interface HumanEntity {
}
