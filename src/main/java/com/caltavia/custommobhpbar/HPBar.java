/*
 * Rewrites the custom name of living, non-player entities as "Name - [health/max]" when they
 * spawn, take damage or regain health. Each event handler checks the entity type, then builds a
 * short-lived EntityStorage snapshot of that entity's name, health and maximum health. Damage and
 * regeneration shift the snapshot's health by the event amount; spawning uses the current health.
 * setCustomNameMob then clamps the health, picks a color and writes the name, so the entity's
 * custom name is the only state kept between events.
 */
package com.caltavia.custommobhpbar;

import org.bukkit.ChatColor;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityRegainHealthEvent;
import org.bukkit.event.entity.EntitySpawnEvent;

public class HPBar extends Feature {
	
	/**
	 * Copied from Main.language when an HPBar is created, so later reassignment of Main.language
	 * is not seen by this instance.
	 */
	String language = Main.language;

	@EventHandler
	public void onSpawnEntity(EntitySpawnEvent e) {
		// Players and dropped items are skipped; other non-living entities stop at the
		// LivingEntity check before any cast.
		if (!(e.getEntity() instanceof Player) && !(e.getEntity() instanceof Item)) {
			if (e.getEntity() instanceof LivingEntity) {
				if (isValidType((LivingEntity)e.getEntity())) {
					EntityStorage entity = new EntityStorage((LivingEntity) e.getEntity());
					// At spawn no change is pending, so the bar shows the entity's current health,
					// usually its maximum.
					entity.setCustomNameMob();
				}
			}
		}
	}
	
	@EventHandler
	public void onDamageEntity(EntityDamageEvent e) {
		if (e.getEntity().getType() != EntityType.PLAYER) {
			if (!(e.getEntity() instanceof Item)) {
				if (e.getEntity() instanceof LivingEntity) {
					if (isValidType((LivingEntity)e.getEntity())) {
						// A cancelled hit will not lower health, so the name is left untouched.
						if (!e.isCancelled()) {
							// The final damage is negated and added to current health: a zombie at
							// 20 taking 6 is shown as 14.
							EntityStorage entity = new EntityStorage((LivingEntity) e.getEntity(), -e.getFinalDamage());
							entity.setCustomNameMob();
						}
					}
				}
			}
		}
	}
	
	@EventHandler
	public void onRegainHealth(EntityRegainHealthEvent e) {
		if (e.getEntity().getType() != EntityType.PLAYER) {
			if (!(e.getEntity() instanceof Item)) {
				if (e.getEntity() instanceof LivingEntity) {
					if (isValidType((LivingEntity)e.getEntity())) {
						// Regained health is added before clamping: 18 of 20 plus 4 gives 22,
						// which setCustomNameMob shows as 20.
						EntityStorage entity = new EntityStorage((LivingEntity) e.getEntity(), e.getAmount());
						entity.setCustomNameMob();
					}
				}
			}
		}
	}
	
	/**
	 * Returns false for any listed type, so an armor stand, which is a LivingEntity, never gets a
	 * bar.
	 */
	public boolean isValidType(LivingEntity e) {
		if (e.getType() != EntityType.ARMOR_STAND 
				&& e.getType() != EntityType.BOAT 
				&& e.getType() != EntityType.ENDER_CRYSTAL
				&& e.getType() != EntityType.ITEM_FRAME
				&& e.getType() != EntityType.MINECART
				&& e.getType() != EntityType.MINECART_CHEST
				&& e.getType() != EntityType.MINECART_COMMAND
				&& e.getType() != EntityType.MINECART_FURNACE
				&& e.getType() != EntityType.MINECART_HOPPER
				&& e.getType() != EntityType.MINECART_MOB_SPAWNER
				&& e.getType() != EntityType.MINECART_TNT
				&& e.getType() != EntityType.PAINTING
				&& e.getType() != EntityType.PRIMED_TNT
				) {
			return true;
		}
		return false;
	}
	
	/**
	 * Built fresh for each event and not stored anywhere; the name field is read once from the
	 * entity at construction.
	 */
	public class EntityStorage {
		
		LivingEntity entity;
		String name;
		int health, maxHealth;
		
		public EntityStorage (LivingEntity e) {
			this.entity = e;
			// Without a custom name, the enum name (for example "ZOMBIE") is stored. It holds no
			// health bar, so setCustomNameMob builds the name through getTrueName.
			this.name = e.getCustomName() != null ? e.getCustomName() : e.getType().toString();
			// The casts truncate, so 19.5 health is shown as 19.
			this.health = (int) e.getHealth();
			this.maxHealth = (int) e.getMaxHealth();
		}
		
		// healthChange is pending (negative for damage, positive for regeneration)
		public EntityStorage (LivingEntity e, double healthChange) {
			this.entity = e;
			this.name = e.getCustomName() != null ? e.getCustomName() : e.getType().toString();
			// The change is applied before truncating: 20 plus -6.5 gives 13.5, stored as 13.
			this.health = (int) (e.getHealth()+healthChange);
			this.maxHealth = (int) e.getMaxHealth();
		}
		
		/**
		 * Thresholds use integer division and a ceiling: with maximum 20, health above 10 is
		 * green, 3 to 10 gold (ceil of 2.0 is 2) and 2 or less red. The three branches cover every
		 * int, so null is not reached.
		 */
		public ChatColor getColor() {
			if (this.health > maxHealth/2) {
				return ChatColor.GREEN;
			} else
				if (this.health <= maxHealth/2 && this.health > Math.ceil(this.maxHealth*0.10)) {
					return ChatColor.GOLD;
				} else
					if (this.health <= Math.ceil(this.maxHealth*0.10)) {
						return ChatColor.RED;
					}
			return null;
		}
		
		/**
		 * Chooses a display name only for entities without a custom name. Otherwise it returns the
		 * stored name, which is the custom name read at construction.
		 */
		public String getTrueName(LivingEntity e) {
			if (e.getCustomName() == null) {
				// Only these seven exact spellings select French; any other value, such as a
				// different capitalization, falls through to the English table.
				if (language.equals("french") || language.equals("French") || language.equals("FRENCH")
						|| language.equals("francais") || language.equals("Francais") || language.equals("Français")
						|| language.equals("français")) {
					
					switch (e.getType()) {
					case ELDER_GUARDIAN: return "Ancien Guardien";
					case WITHER_SKELETON: return "Wither Squelette";
					case STRAY: return "Vagabond";
					case WITHER_SKULL: return "Squelette du Wither";
					case HUSK: return "Zombie Momifié";
					case ZOMBIE_VILLAGER: return "Zombie Villageois";
					case SKELETON_HORSE: return "Cheval Squelette";
					case ZOMBIE_HORSE: return "Cheval Zombie";
					case DONKEY: return "Âne";
					case MULE: return "Mule";
					case EVOKER: return "Evocateur";
					case VEX: return "Vex";
					case VINDICATOR:return "Vindicateur";
					case CREEPER: return "Creeper";
					case SKELETON: return "Squelette";
					case SPIDER: return "Araignée";
					case GIANT: return "Géant";
					case ZOMBIE: return "Zombie";
					case SLIME: return "Slime";
					case GHAST: return "Ghast";
					case PIG_ZOMBIE: return "Cochon-Zombie";
					case ENDERMAN: return "Enderman";
					case CAVE_SPIDER: return "Araignée Venimeuse";
					case SILVERFISH: return "Silverfish";
					case BLAZE: return "Blaze";
					case MAGMA_CUBE: return "Cube de Magma";
					case ENDER_DRAGON: return "Ender Dragon";
					case WITHER: return "Wither";
					case BAT: return "Chauve-souris";
					case WITCH: return "Sorcière";
					case ENDERMITE: return "Endermite";
					case GUARDIAN: return "Gardien";
					case SHULKER: return "Shulker";
					case PIG: return "Cochon";
					case SHEEP: return "Mouton";
					case COW: return "Vache";
					case CHICKEN: return "Poule";
					case SQUID: return "Poulpe";
					case WOLF: return "Loup";
					case MUSHROOM_COW: return "ChampiMeuh";
					case SNOWMAN: return "Snowman";
					case OCELOT: return "Ocelot";
					case IRON_GOLEM: return "Golem de Fer";
					case HORSE: return "Cheval";
					case RABBIT: return "Lapin";
					case POLAR_BEAR: return "Ours Blanc";
					case LLAMA: return "Lama";
					case PARROT: return "Perroquet";
					case VILLAGER: return "Villageois";
					case TURTLE: return "Tortue";
					case PHANTOM: return "Fantôme";
					case COD: return "Morue";
					case SALMON: return "Saumon";
					case PUFFERFISH: return "Poisson Globe";
					case TROPICAL_FISH: return "Poisson Tropical";
					case DROWNED: return "Noyé";
					case DOLPHIN: return "Dauphin";
					case PANDA: return "Panda";
					case PILLAGER: return "Pillard";
					case RAVAGER: return "Ravageur";
					case TRADER_LLAMA: return "Lama de Marchand";
					case WANDERING_TRADER: return "Marchand Ambulant";
					case FOX: return "Renard";
	
					// Unlisted types derive a name from the enum: ABC_DEF becomes "Abc def", with
					// the first letter upper-cased and underscores turned into spaces.
					default: return e.getType().name().toLowerCase().substring(0, 1).toUpperCase()+e.getType().name().toLowerCase().substring(1).replaceAll("_", " ");
					}
				}
					
				
				
				// Reached only when the language is not one of the French spellings.
				switch (e.getType()) {
				case ELDER_GUARDIAN: return "Elder Guardian";
				case WITHER_SKELETON: return "Wither Skeleton";
				case STRAY: return "Stray";
				case WITHER_SKULL: return "Wither Skull";
				case HUSK: return "Husk";
				case ZOMBIE_VILLAGER: return "Zombie Villager";
				case SKELETON_HORSE: return "Skeleton Horse";
				case ZOMBIE_HORSE: return "Zombie Horse";
				case DONKEY: return "Donkey";
				case MULE: return "Mule";
				case EVOKER: return "Evoker";
				case VEX: return "Vex";
				case VINDICATOR: return "Vindicator";
				case CREEPER: return "Creeper";
				case SKELETON: return "Skeleton";
				case SPIDER: return "Spider";
				case GIANT: return "Giant";
				case ZOMBIE: return "Zombie";
				case SLIME: return "Slime";
				case GHAST: return "Ghast";
				case PIG_ZOMBIE: return "Pigman";
				case ENDERMAN: return "Enderman";
				case CAVE_SPIDER: return "Cave Spider";
				case SILVERFISH: return "Silverfish";
				case BLAZE: return "Blaze";
				case MAGMA_CUBE: return "Magma Cube";
				case ENDER_DRAGON: return "Ender Dragon";
				case WITHER: return "Wither";
				case BAT: return "Bat";
				case WITCH: return "Witch";
				case ENDERMITE: return "Endermite";
				case GUARDIAN: return "Guardian";
				case SHULKER: return "Shulker";
				case PIG: return "Pig";
				case SHEEP: return "Sheep";
				case COW: return "Cow";
				case CHICKEN: return "Chicken";
				case SQUID: return "Squid";
				case WOLF: return "Wolf";
				case MUSHROOM_COW: return "Mushroom Cow";
				case SNOWMAN: return "Snowman";
				case OCELOT: return "Ocelot";
				case IRON_GOLEM: return "Iron Golem";
				case HORSE: return "Horse";
				case RABBIT: return "Rabbit";
				case POLAR_BEAR: return "Polar Bear";
				case LLAMA: return "Llama";
				case PARROT: return "Parrot";
				case VILLAGER: return "Villager";
				case TURTLE: return "Turtle";
				case PHANTOM: return "Phantom";
				case COD: return "Cod";
				case SALMON: return "Salmon";
				case PUFFERFISH: return "Puffer Fish";
				case TROPICAL_FISH: return "Tropical Fish";
				case DROWNED: return "Drowned";
				case DOLPHIN: return "Dolphin";
				case PANDA: return "Panda";
				case PILLAGER: return "Pillager";
				case RAVAGER: return "Ravager";
				case TRADER_LLAMA: return "Trader Llama";
				case WANDERING_TRADER: return "Wandering Trader";
				case FOX: return "Fox";

				default: return e.getType().name().toLowerCase().substring(0, 1).toUpperCase()+e.getType().name().toLowerCase().substring(1).replaceAll("_", " ");
				}
			}
			return this.name;
		}
		
		/**
		 * Must run after a constructor has set health, so the clamp and the bar use the predicted
		 * value.
		 */
		public void setCustomNameMob() {
			// Predicted health can drop below zero when the damage exceeds what is left, or pass
			// the maximum when more is regained than is missing, so it is shown as 0 or the maximum.
			if (this.health < 0) {
				this.health = 0;
			} else if (this.health > this.maxHealth) {
				this.health = this.maxHealth;
			}
			
			// A name already containing the " - " bar written below keeps only the part before it
			if (this.name.contains(" - "+ChatColor.DARK_GREEN+"[")) {
				// Cutting at the last occurrence keeps a prefix such as "Bob" from "Bob -
				// [20/20]", so repeated events replace the bar instead of appending another.
				String newName = this.name.substring(0, this.name.lastIndexOf(" - "+ChatColor.DARK_GREEN+"["));
				entity.setCustomName(newName+" - "+ChatColor.DARK_GREEN+"["+getColor()+this.health+ChatColor.DARK_GREEN+"/"+this.maxHealth+"]");
			} else {
				// A name without a bar is either a player-given custom name, returned unchanged by
				// getTrueName, or a type name translated from the enum.
				entity.setCustomName(getTrueName(entity)+" - "+ChatColor.DARK_GREEN+"["+getColor()+this.health+ChatColor.DARK_GREEN+"/"+this.maxHealth+"]");
			}
		}
	}
}
