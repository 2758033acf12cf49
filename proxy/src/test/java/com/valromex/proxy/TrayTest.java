/*
 * Checks that starting the proxy in tray mode puts up exactly one tray icon whose menu, separators
 * aside, lists the three expected items in order. The test is skipped on a headless display or
 * where the system tray is unsupported.
 */
package com.valromex.proxy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.awt.GraphicsEnvironment;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class TrayTest {

    @Test
    void aModeOtherThanSilentShowsTheTrayMenu() throws Exception {
        assumeTrue(!GraphicsEnvironment.isHeadless() && SystemTray.isSupported(), "no system tray on this display");
        ProxyRun.start();
        ProxyServer.getInstance().initialize("-mode", "tray");
        TrayIcon[] icons = SystemTray.getSystemTray().getTrayIcons();
        assertEquals(1, icons.length);
        PopupMenu menu = icons[0].getPopupMenu();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < menu.getItemCount(); i++) {
            // Separators report "-" as their label, so they are left out of the compared list.
            if (!"-".equals(menu.getItem(i).getLabel())) {
                items.add(menu.getItem(i).getLabel());
            }
        }
        assertEquals(List.of("Hakkında", "Yığın Kütüğünü Göster", "Çıkış"), items);
    }
}
