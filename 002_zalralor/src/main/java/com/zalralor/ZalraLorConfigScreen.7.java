package com.zalralor;

import java.awt.Desktop;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import net.minecraft.client.gui.screens.Screen;

/** In-game config screen with an overlay preview. */
public final class ZalraLorConfigScreen extends Screen {
	private final Path configDir;

	private int overlayPreviewSubject = 0;

	private List<String> wrapPlain(String text, int maxW) {
		List<String> out = new ArrayList<>();
		if (text == null || text.isEmpty()) {
			out.add("");
			return out;
		}
		if (maxW < 20) {
			maxW = 20;
		}
		String[] words = text.split(" ");
		StringBuilder cur = new StringBuilder();
		for (String w : words) {
			String cand = cur.length() == 0 ? w : cur + " " + w;
			if (cur.length() > 0 && strWidth(cand) > maxW) {
				out.add(cur.toString());
				cur = new StringBuilder(w);
			} else {
				cur = new StringBuilder(cand);
			}
		}
		if (cur.length() > 0) {
			out.add(cur.toString());
		}
		return out;
	}

	private String[] previewLines(boolean en) {
		switch (overlayPreviewSubject) {
		case 1:
			return new String[]{"§f⌂ X: 100 Y: 72 Z: -340", "§b⌂ X: 220 Y: 70 Z: -96"};
		case 2:
			return new String[]{"§c⚰ X: 145 Y: 63 Z: -912",
					"§7" + extraOr(en, "sample.distance", "Distance 87m", "Дистанция 87м")};
		case 3:
			return new String[]{"§e⌚ " + extraOr(en, "sample.time", "Time 06:30", "Время 06:30"),
					"§7" + extraOr(en, "sample.dayclear", "Day 42 | Clear", "День 42 | Ясно")};
		default:
			return new String[]{"§f➤ X: 100 Y: 72 Z: -340",
					"§7" + (en ? "Plains | North" : "Равнины | Север")};
		}
	}

	private String previewSubjectName() {
		String gl = guiLang();
		if (GuiI18n.isExtra(gl)) {
			String key;
			switch (overlayPreviewSubject) {
			case 1:
				key = "subject.lodestone";
				break;
			case 2:
				key = "subject.recovery";
				break;
			case 3:
				key = "subject.clock";
				break;
			default:
				key = "subject.compass";
				break;
			}
			String t = GuiI18n.gui(gl, key);
			if (t != null) {
				return t;
			}
		}
		boolean en = !"ru".equals(gl);
		switch (overlayPreviewSubject) {
		case 1:
			return en ? "Lodestone" : "Магнетит";
		case 2:
			return en ? "Recovery" : "Смерть";
		case 3:
			return en ? "Clock" : "Часы";
		default:
			return en ? "Compass" : "Компас";
		}
	}

	private void cyclePreviewSubject() {
		overlayPreviewSubject = (overlayPreviewSubject + 1) % 4;
	}

	private void openHelpDirectory() {
		try {
			Path helpDir = configDir.resolve("help");
			Files.createDirectories(helpDir);
			String lang = uiLang();
			Path helpPath = helpDir.resolve(
					lang.equals("en") ? "ZalraLor-Help-EN.txt" : "ZalraLor-Help-RU.txt");
			Files.writeString(helpPath, buildHelpText(lang), StandardCharsets.UTF_8);
			if (System.getProperty("os.name", "").toLowerCase(Locale.ROOT).contains("win")) {
				new ProcessBuilder("explorer.exe", helpDir.toAbsolutePath().toString()).start();
			} else if (Desktop.isDesktopSupported()) {
				Desktop.getDesktop().open(helpDir.toFile());
			}
		} catch (Throwable ignored) {
		}
	}

}
