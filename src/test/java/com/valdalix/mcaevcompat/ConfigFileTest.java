/*
 * Writes a common config file into a temporary directory, points the host at it through system
 * properties, starts the host and checks what the loaded config reports: the breeder switch set
 * false in the file is read, the converter switch absent from the file stays enabled, and a sound
 * mode of DEFAULT is refused and falls back to MCA.
 */
package com.valdalix.mcaevcompat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.valdalix.mcaevcompat.config.CommonConfig;
import com.valdalix.mcaevcompat.config.CompatConfig;
import com.valdalix.mcaevcompat.config.StoredVillagerSoundMode;

import standin.host.StartHost;

class ConfigFileTest {
    @Test
    void serverOwnersFileIsHonouredAndADisallowedValueFallsBack(@TempDir Path configDir) throws Exception {
        Files.writeString(configDir.resolve("mca_ev_compat-common.toml"), """
                [blocks]
                enableBreederCompatibility = false
                [sound]
                defaultMcaStoredVillagerSoundMode = "DEFAULT"
                """);
        // Both properties are set before StartHost.start(), which the test relies on to read them.
        System.setProperty("standin.configDir", configDir.toString());
        System.setProperty("standin.dist", "server");
        StartHost.start();
        assertFalse(CompatConfig.shouldEnableBreederCompatibility());
        assertTrue(CompatConfig.shouldEnableConverterCompatibility());
        assertEquals(StoredVillagerSoundMode.MCA, CommonConfig.DEFAULT_MCA_STORED_VILLAGER_SOUND_MODE.get(), "the file's DEFAULT is refused");
    }
}
