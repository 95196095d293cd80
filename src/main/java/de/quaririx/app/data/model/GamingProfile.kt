/*
 * Wraps a player's platform accounts and defines the static game catalogue and the genre labels.
 * ALL_GAMES is a top-level read-only list of 85 GameEntry values, built once when the file's
 * top-level members are first used. The section comments inside it only group lines for reading:
 * an entry's genre comes from its fourth argument, not its section, so Stardew Valley sits in the
 * horror block but carries "Simulation". Each entry either passes false as a fifth positional
 * argument or names ranks instead, leaving the other to GameEntry's own defaults. Every ranks list
 * keeps the order written, and all ids in the list are distinct.
 */
package de.quaririx.app.data.model

/**
 * Holds only the platform list. The default is an empty list rather than null, so a profile with
 * no platforms still yields a list that can be iterated without a null check, and the order of the
 * passed list is kept.
 */
data class GamingProfile(
    val platforms: List<GamingPlatform> = emptyList()
)

// ─── Vollständige Game-Liste ──────────────────────────────────────────────────

val ALL_GAMES = listOf(
    // Battle Royale
    GameEntry("fortnite", "Fortnite", "🪂", "Battle Royale", ranks = listOf("Bronze","Silber","Gold","Platin","Diamant","Elite","Champion","Unreal")),
    GameEntry("apex", "Apex Legends", "💎", "Battle Royale", ranks = listOf("Bronze","Silber","Gold","Platin","Diamant","Master","Predator")),
    GameEntry("pubg", "PUBG", "🔫", "Battle Royale", ranks = listOf("Bronze","Silber","Gold","Platin","Diamant","Master","Grandmaster")),
    GameEntry("warzone", "Call of Duty: Warzone", "⚔️", "Battle Royale", ranks = listOf("Bronze","Silber","Gold","Platin","Diamant","Crimson","Iridescent","Top 250")),
    GameEntry("hyperscape", "Fall Guys", "🫘", "Battle Royale", false),
    GameEntry("stumble", "Stumble Guys", "🏃", "Battle Royale", false),
    GameEntry("freefire", "Garena Free Fire", "🔥", "Battle Royale", ranks = listOf("Bronze","Silber","Gold","Platin","Diamant","Heroisch","Grandmaster")),

    // Taktische Shooter
    GameEntry("cs2", "Counter-Strike 2", "🎯", "Taktisch", ranks = listOf("Silber","Goldenes Nova","AK","DMG","LE","LEM","Faceit 1-10")),
    GameEntry("valorant", "Valorant", "⚡", "Taktisch", ranks = listOf("Iron","Bronze","Silber","Gold","Platin","Diamant","Aufsteiger","Unsterblich","Radiant")),
    GameEntry("r6", "Rainbow Six Siege", "🛡️", "Taktisch", ranks = listOf("Kupfer","Bronze","Silber","Gold","Platin","Diamant","Champion")),

    // Shooter
    GameEntry("overwatch2", "Overwatch 2", "🌟", "Shooter", ranks = listOf("Bronze","Silber","Gold","Platin","Diamant","Master","Grandmaster","Top 500")),
    GameEntry("xdefiant", "XDefiant", "💥", "Shooter", ranks = listOf("Bronze","Silber","Gold","Platin","Diamant","Champion")),
    GameEntry("cod_mw3", "Call of Duty: MW3", "🪖", "Shooter", false),
    GameEntry("halo", "Halo Infinite", "🤖", "Shooter", ranks = listOf("Bronze","Silber","Gold","Platin","Diamant","Onyx")),
    GameEntry("battlefield2042", "Battlefield 2042", "💣", "Shooter", false),
    GameEntry("tarkov", "Escape from Tarkov", "🏚️", "Shooter", false),

    // MOBA
    GameEntry("lol", "League of Legends", "⚔️", "MOBA", ranks = listOf("Eisen","Bronze","Silber","Gold","Platin","Emerald","Diamant","Master","Grandmaster","Challenger")),
    GameEntry("dota2", "Dota 2", "🏹", "MOBA", ranks = listOf("Herald","Guardian","Crusader","Archon","Legend","Ancient","Divine","Immortal")),
    GameEntry("mlbb", "Mobile Legends: Bang Bang", "🗡️", "MOBA", ranks = listOf("Warrior","Elite","Master","Grandmaster","Epic","Legend","Mythic","Mythical Glory")),
    GameEntry("smite", "SMITE", "⚡", "MOBA", ranks = listOf("Bronze","Silber","Gold","Platin","Diamant","Master","Grandmaster")),
    GameEntry("hots", "Heroes of the Storm", "🌀", "MOBA", ranks = listOf("Bronze","Silber","Gold","Platin","Diamant","Master","Grandmaster")),
    GameEntry("pokemonunite", "Pokémon UNITE", "⚡", "MOBA", ranks = listOf("Beginner","Fast","Expert","Veteran","Ultra","Master")),

    // Sandbox & Open World
    GameEntry("minecraft", "Minecraft", "⛏️", "Sandbox", false),
    GameEntry("gta5", "GTA V", "🚗", "Open World", false),
    GameEntry("gtaonline", "GTA Online", "💰", "Open World", false),
    GameEntry("rdr2", "Red Dead Redemption 2", "🤠", "Open World", false),
    GameEntry("palworld", "Palworld", "🌿", "Survival", false),
    GameEntry("terraria", "Terraria", "🌍", "Sandbox", false),
    GameEntry("valheim", "Valheim", "🪓", "Survival", false),
    GameEntry("ark", "ARK: Survival Evolved", "🦖", "Survival", false),
    GameEntry("rust", "Rust", "🏚️", "Survival", false),
    GameEntry("dayz", "DayZ", "🧟", "Survival", false),

    // RPG & Action-RPG
    GameEntry("eldenring", "Elden Ring", "🗡️", "Action-RPG", false),
    GameEntry("diablo4", "Diablo IV", "😈", "Action-RPG", false),
    GameEntry("poe", "Path of Exile", "💀", "Action-RPG", false),
    GameEntry("poe2", "Path of Exile 2", "💀", "Action-RPG", false),
    GameEntry("wow", "World of Warcraft", "🏰", "MMORPG", false),
    GameEntry("ff14", "Final Fantasy XIV", "🌺", "MMORPG", false),
    GameEntry("lostark", "Lost Ark", "⚓", "MMORPG", false),
    GameEntry("genshin", "Genshin Impact", "🌊", "RPG", false),
    GameEntry("hsr", "Honkai: Star Rail", "🌟", "RPG", false),
    GameEntry("wuwa", "Wuthering Waves", "🌊", "RPG", false),
    GameEntry("cyberpunk", "Cyberpunk 2077", "🤖", "RPG", false),
    GameEntry("witcher3", "The Witcher 3", "⚔️", "RPG", false),
    GameEntry("baldursgate3", "Baldur's Gate 3", "🎲", "RPG", false),

    // Shooter & Strategie
    GameEntry("helldivers2", "Helldivers 2", "🌍", "Shooter", false),
    GameEntry("starcraft2", "StarCraft II", "🚀", "RTS", ranks = listOf("Bronze","Silber","Gold","Platin","Diamant","Master","Grandmaster")),
    GameEntry("aoe4", "Age of Empires IV", "🏰", "RTS", ranks = listOf("Konquerant","Gold","Platin","Diamant","Konquistador","Imperator")),
    GameEntry("totalwar", "Total War", "⚔️", "Strategie", false),
    GameEntry("civ6", "Civilization VI", "🌍", "Strategie", false),

    // Fighting Games
    GameEntry("sf6", "Street Fighter 6", "🥊", "Fighting", ranks = listOf("Iron","Bronze","Silber","Gold","Platin","Diamant","Master")),
    GameEntry("tekken8", "Tekken 8", "👊", "Fighting", ranks = listOf("Beginner","Fighter","Brawler","Ranger","Warrior","Assailant","Destroyer","Vanquisher","Eliminator","Garyu","Shinryu","Tenryu","Mighty Ruler","Formidable","Garyu","Ryujin")),
    GameEntry("mortal_kombat1", "Mortal Kombat 1", "☠️", "Fighting", ranks = listOf("Apprentice","Novice","Warrior","Champion","Knight","Defender","Protector","Raider")),
    GameEntry("dragonball", "Dragon Ball FighterZ", "🐉", "Fighting", false),

    // Trading Card Games
    GameEntry("hearthstone", "Hearthstone", "🃏", "Karten", ranks = listOf("Bronze","Silber","Gold","Platin","Diamant","Legend")),
    GameEntry("pokemon_tcg", "Pokémon TCG Live", "🃏", "Karten", false),
    GameEntry("yugioh", "Yu-Gi-Oh! Master Duel", "🃏", "Karten", ranks = listOf("Bronze","Silber","Gold","Platin","Diamant","Gold I-V","Platin I-V","Diamant I-V","Master")),
    GameEntry("mtg", "Magic: The Gathering", "🧙", "Karten", false),

    // Sports & Racing
    GameEntry("fc25", "EA Sports FC 25", "⚽", "Sport", ranks = listOf("Bronze","Silber","Gold","Elite","Champions")),
    GameEntry("nba2k25", "NBA 2K25", "🏀", "Sport", false),
    GameEntry("f1_24", "F1 24", "🏎️", "Racing", false),
    GameEntry("forza", "Forza Horizon 5", "🚗", "Racing", false),
    GameEntry("rocketleague", "Rocket League", "🚀", "Sport", ranks = listOf("Bronze","Silber","Gold","Platin","Diamant","Champion","Grandchampion","Supersonic Legend")),
    GameEntry("gran_turismo", "Gran Turismo 7", "🏁", "Racing", false),
    GameEntry("wrc", "EA Sports WRC", "🏁", "Racing", false),

    // Casual & Party
    GameEntry("among_us", "Among Us", "👾", "Casual", false),
    GameEntry("roblox", "Roblox", "🧱", "Sandbox", false),
    GameEntry("brawlstars", "Brawl Stars", "💥", "Mobile", ranks = listOf("Bronze","Silber","Gold","Diamant","Mythic","Legendary","Masters")),
    GameEntry("clashofclans", "Clash of Clans", "🏰", "Mobile", false),
    GameEntry("clashroyale", "Clash Royale", "👑", "Mobile", ranks = listOf("Arena 1","Arena 2","Arena 3","Arena 4","Arena 5","Arena 6","Master I-III","Champion","Ultimate Champion","Grand Champion","Royal Champion","Legendary Arena")),
    GameEntry("pokemongo", "Pokémon GO", "🐾", "Mobile", false),
    GameEntry("honkai", "Honkai Impact 3rd", "⚡", "Mobile", false),

    // Horror & Survival
    GameEntry("deadbydaylight", "Dead by Daylight", "🔪", "Horror", ranks = listOf("Ash","Bronze","Silber","Gold","Iridescent")),
    GameEntry("phasmophobia", "Phasmophobia", "👻", "Horror", false),
    GameEntry("stardew", "Stardew Valley", "🌾", "Simulation", false),
    GameEntry("lethal", "Lethal Company", "🏭", "Horror", false),
    GameEntry("7dtd", "7 Days to Die", "🪓", "Survival", false),

    // Co-op & Adventure
    GameEntry("sot", "Sea of Thieves", "🏴‍☠️", "Adventure", false),
    GameEntry("noMansSky", "No Man's Sky", "🌌", "Adventure", false),
    GameEntry("deeprock", "Deep Rock Galactic", "⛏️", "Co-op Shooter", false),
    GameEntry("vermintide2", "Warhammer: Vermintide 2", "🐀", "Co-op", false),
    GameEntry("payday3", "Payday 3", "💰", "Co-op Shooter", false),

    // Simulation
    GameEntry("msfs", "Microsoft Flight Simulator", "✈️", "Simulation", false),
    GameEntry("farming_sim", "Farming Simulator 25", "🚜", "Simulation", false),
    GameEntry("euro_truck", "Euro Truck Simulator 2", "🚚", "Simulation", false),
)

/**
 * Genre labels in the order written. "Alle" is not the genre string of any ALL_GAMES entry, while
 * every other label equals the genre of at least one entry. Matching is by whole string, so
 * "Co-op" fits only Warhammer: Vermintide 2 and not the two "Co-op Shooter" entries, and "Shooter"
 * likewise leaves those two out.
 */
val GAME_GENRES = listOf("Alle","Battle Royale","Taktisch","Shooter","MOBA","RPG","MMORPG","Action-RPG","Sandbox","Survival","Strategie","Fighting","Karten","Sport","Racing","Mobile","Horror","Co-op","Simulation","Casual")
