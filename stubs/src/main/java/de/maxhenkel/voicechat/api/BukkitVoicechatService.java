// Stand-in for Simple Voice Chat's service on Bukkit, through which other plug-ins hook into voice chat.
package de.maxhenkel.voicechat.api;

public interface BukkitVoicechatService {
    /** Calls initialize and then registerEvents on the plug-in. */
    void registerPlugin(VoicechatPlugin plugin);
}
