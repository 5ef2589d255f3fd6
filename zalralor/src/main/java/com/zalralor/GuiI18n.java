/*
 * Holds fixed translations for the settings screen texts and the in-game help pages in five
 * languages: es, de, fr, pt and it. The static block fills two static maps once, during class
 * initialization, by calling add for each text key and addHelp for each language. After that, only
 * gui, help and isExtra read them. gui finds a row by text key and then a value by language code,
 * and returns null when either step misses or the value is empty, which leaves any fallback to the
 * caller. help returns the stored page list for a language, and isExtra reports whether a code is
 * one of the five.
 */
package com.zalralor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Texts for the settings screen in the extra languages (es, de, fr, pt, it).
 *
 * gui(lang, key) resolves a single widget/section/help text and returns
 * null when there is no translation for that language and key.
 */
public final class GuiI18n {

    /**
     * Private and empty, so no instance is ever made; all fields and methods are static, and the
     * tables belong to the class itself.
     */
    private GuiI18n() {}

    /**
     * Text table keyed first by text key, then by language code; each inner map receives exactly
     * the five codes written by add. It must stay above the static block, because static
     * initializers run in source order: if this declaration followed the block, add would call put
     * on a null field and class initialization would fail before any lookup could run.
     */
    private static final Map<String, Map<String, String>> ALL = new HashMap<>();
    /**
     * Help pages keyed by language code; each value is the list of page arrays in the order
     * addHelp received them. Like the text table, it has to be initialized before the static block
     * that fills it, for the same source-order reason.
     */
    private static final Map<String, List<String[]>> HELP = new HashMap<>();

    /**
     * Stores one text key with its five translations. The parameter order is the only thing tying
     * a string to a language: nothing checks that the German text really sits in the de slot, so
     * swapping two arguments files both strings under the wrong codes with no error at all.
     */
    private static void add(String key, String es, String de, String fr, String pt, String it) {
        // A fresh inner map per call, so no two keys share a row and changing one key's map cannot
        // affect another key.
        Map<String, String> m = new HashMap<>();
        // These five literal codes match the ones isExtra accepts and the ones passed to addHelp.
        // Adding a sixth language means changing this line, the method's parameter list, every add
        // call, isExtra and the help block. A null argument would be stored as null, and gui would
        // then return null for that code.
        m.put("es", es); m.put("de", de); m.put("fr", fr); m.put("pt", pt); m.put("it", it);
        // Map.put replaces any earlier row for the same key. If a key were added twice, the later
        // call would win for all five languages at once, not language by language.
        ALL.put(key, m);
    }

    static {
        // ── Screen title + tabs ──────────────────────────────
        add("screen.title", "Ajustes de ZalraLor", "ZalraLor-Einstellungen", "Paramètres de ZalraLor", "Configurações do ZalraLor", "Impostazioni di ZalraLor");
        // Tab keys share the tab. prefix, but lookups use the whole key string, so the prefix and
        // this grouping have no effect on gui. Example: gui("de", "tab.general") reaches this row,
        // takes the de slot and returns "Allgemein".
        add("tab.general", "General", "Allgemein", "Général", "Geral", "Generale");
        // gui("pt", "tab.compasses") finds this row and then the pt slot, returning "Bússolas"; a
        // code such as "pt-BR" finds the row but no slot, so it returns null.
        add("tab.compasses", "Brújulas", "Kompasse", "Boussoles", "Bússolas", "Bussole");
        // The key says recovery while each stored text is the word for death. pt and it hold the
        // same string, "Morte"; equal values in different columns are allowed because each
        // language has its own slot.
        add("tab.recovery", "Muerte", "Tod", "Mort", "Morte", "Morte");
        add("tab.clock", "Reloj", "Uhr", "Horloge", "Relógio", "Orologio");
        // All five slots hold the identical word, so gui gives the same result for every extra
        // language here. The row still needs all five entries, since an absent slot makes gui
        // return null for that code.
        add("tab.overlay", "Overlay", "Overlay", "Overlay", "Overlay", "Overlay");
        add("tab.format", "Formato", "Format", "Format", "Formato", "Formato");
        // de and it keep the word in its English-looking form while es, fr and pt translate it;
        // each slot is stored exactly as given.
        add("tab.locator", "Localizador", "Locator", "Localisation", "Localizador", "Locator");
        // Plural forms here versus singular ones under label.profile_slot; they are separate rows,
        // so editing one leaves the other unchanged.
        add("tab.profiles", "Perfiles", "Profile", "Profils", "Perfis", "Profili");
        // ── Section headers ──────────────────────────────────
        add("section.general", "Ajustes generales", "Allgemeine Einstellungen", "Paramètres généraux", "Configurações gerais", "Impostazioni generali");
        // section.compasses and section.compass_display differ only by their suffix. HashMap
        // lookup is exact, so a misspelt key finds no row and gui returns null, never a near
        // match.
        add("section.compasses", "Comportamiento de brújulas", "Kompass-Verhalten", "Comportement des boussoles", "Comportamento das bússolas", "Comportamento bussole");
        add("section.compass_display", "Visualización de brújula", "Kompass-Anzeige", "Affichage boussole", "Exibição da bússola", "Visualizzazione bussola");
        // The same five strings appear again under label.recovery_compass. The two keys are
        // independent rows, so a wording change must be made in both to keep header and label
        // alike.
        add("section.recovery", "Brújula de recuperación", "Reuekompass", "Boussole de réparation", "Bússola de recuperação", "Bussola di recupero");
        add("section.death_info", "Información de muerte", "Todes-Info", "Infos de mort", "Informações da morte", "Info morte");
        // Identical in all five slots to label.clock_enabled further down; two keys mean two rows
        // and two places to edit.
        add("section.clock", "Reloj HUD", "Uhr-HUD", "Horloge HUD", "Relógio HUD", "Orologio HUD");
        add("section.overlay", "Posición del overlay HUD", "HUD-Overlay-Platzierung", "Placement de l'overlay HUD", "Posição do overlay HUD", "Posizionamento overlay HUD");
        add("section.format", "Visualización y vista previa", "Anzeige und Vorschau", "Affichage et aperçu", "Exibição e pré-visualização", "Visualizzazione e anteprima");
        // Same five strings as label.locator_bar; it keeps the words in English, and de joins them
        // into a compound with Leiste.
        add("section.locator", "Barra de localización", "Locator-Leiste", "Barre de localisation", "Barra de localização", "Locator bar");
        add("section.timings", "Tiempos (avanzado)", "Timings (erweitert)", "Délais (avancé)", "Tempos (avançado)", "Tempi (avanzato)");
        // The help pages built at the end of this block do not read these section rows, so their
        // page titles are separate literals; for example, the es profiles page is titled
        // "Perfiles", not "Perfiles y avanzado".
        add("section.profiles", "Perfiles y avanzado", "Profile und Erweitert", "Profils et avancé", "Perfis e avançado", "Profili e avanzate");
        // ── Labels ───────────────────────────────────────────
        add("label.language", "Idioma", "Sprache", "Langue", "Idioma", "Lingua");
        // The help pages describe this setting in their own sentences; those sentences are
        // literals inside addHelp calls, so changing this label does not change the help text.
        add("label.update_ticks", "Periodo de actualización", "Aktualisierungsintervall", "Période de mise à jour", "Período de atualização", "Periodo di aggiornamento");
        add("label.check_both_hands", "Comprobar ambas manos", "Beide Hände prüfen", "Vérifier les deux mains", "Verificar ambas as mãos", "Controlla entrambe le mani");
        // The help entry for this setting lists direction letters that differ by language: es, fr
        // and it give N/S/E/O, de gives N/S/O/W and pt gives N/S/L/O. Those letters live only in
        // the help text, not in this row.
        add("label.short_directions", "Direcciones cortas", "Kurze Richtungen", "Directions courtes", "Direções curtas", "Direzioni brevi");
        // pt and it keep the term action bar untranslated, matching their values in
        // msgout.actionbar further down.
        add("label.clear_actionbar", "Limpiar barra de acción", "Actionbar leeren", "Effacer la barre d'action", "Limpar action bar", "Pulisci action bar");
        add("label.death_reminder", "Recordar muerte al entrar", "Tod-Erinnerung beim Beitritt", "Rappel de mort à la connexion", "Lembrete de morte ao entrar", "Promemoria morte all'ingresso");
        add("label.update_move", "Actualizar al moverse", "Beim Bewegen aktualisieren", "Mettre à jour en bougeant", "Atualizar ao mover", "Aggiorna in movimento");
        // The pt value names decimal places without the word for coordinates, unlike the other
        // four; it is still one key with one value per language.
        add("label.coordinate_decimals", "Decimales de coordenadas", "Nachkommastellen", "Décimales des coordonnées", "Casas decimais", "Decimali coordinate");
        // es and pt hold the same text, character for character; duplicated values between
        // languages cause no conflict, because the inner map is keyed by language code.
        add("label.separator", "Separador dual", "Dual-Trenner", "Séparateur dual", "Separador dual", "Separatore dual");
        // Unlike profile.prefix further down, this value has no trailing space; the two rows are
        // kept apart and are not built from each other.
        add("label.profile_slot", "Perfil", "Profil", "Profil", "Perfil", "Profilo");
        add("label.profile_state", "Estado", "Status", "État", "Estado", "Stato");
        add("label.message_output", "Salida de mensajes", "Nachrichtenausgabe", "Sortie des messages", "Saída de mensagens", "Uscita messaggi");
        // Label for the Y offset; its X partner label.overlay_x is added a few rows later. Row
        // order in this block has no effect on lookups.
        add("label.overlay_position", "Desplazamiento Y", "Y-Versatz", "Décalage Y", "Deslocamento Y", "Offset Y");
        add("label.overlay_anchor", "Anclaje", "Anker", "Ancrage", "Âncora", "Ancoraggio");
        add("label.overlay_scale", "Escala", "Skalierung", "Échelle", "Escala", "Scala");
        add("label.overlay_alignment", "Alineación", "Ausrichtung", "Alignement", "Alinhamento", "Allineamento");
        // The help pages call this option Fondo, Hintergrund, Fond, Fundo and Sfondo rather than
        // repeating these box wordings, because the help lines are separate literals.
        add("label.overlay_background", "Caja de fondo", "Hintergrundbox", "Boîte de fond", "Caixa de fundo", "Riquadro sfondo");
        add("label.overlay_bg_opacity", "Opacidad del fondo", "Hintergrund-Deckkraft", "Opacité du fond", "Opacidade do fundo", "Opacità sfondo");
        add("label.overlay_shadow", "Sombra del texto", "Textschatten", "Ombre du texte", "Sombra do texto", "Ombra testo");
        // pt uses Pedra do Norte and it uses Magnetite for the block that label.lodestone_target
        // and subject.lodestone also name. Keeping the term consistent means editing every row
        // that carries it.
        add("label.lodestone_locator_bar", "Magnetita en la barra", "Leitstein in Locator-Leiste", "Pierre d'aimantation dans la barre", "Pedra do Norte na barra", "Magnetite nella locator bar");
        // Added after the shadow and locator rows; ALL is a HashMap, so insertion order is neither
        // kept nor used.
        add("label.overlay_x", "Desplazamiento X", "X-Versatz", "Décalage X", "Deslocamento X", "Offset X");
        add("label.overlay_spacing", "Interlineado", "Zeilenabstand", "Espacement des lignes", "Espaçamento de linhas", "Spaziatura righe");
        add("label.normal_compass", "Brújula normal", "Normaler Kompass", "Boussole normale", "Bússola normal", "Bussola normale");
        // Same five strings as section.recovery above; each key has its own row.
        add("label.recovery_compass", "Brújula de recuperación", "Reuekompass", "Boussole de réparation", "Bússola de recuperação", "Bussola di recupero");
        // The fr value drops the verb the other four use; gui returns whatever string sits in the
        // slot and applies no length rule.
        add("label.lodestone_target", "Usar objetivo de magnetita", "Leitstein-Ziel verwenden", "Cible pierre d'aimantation", "Usar alvo da Pedra do Norte", "Usa bersaglio magnetite");
        add("label.keep_after_death", "Conservar tras la muerte", "Nach Tod behalten", "Garder après la mort", "Manter após a morte", "Mantieni dopo la morte");
        // es and it shorten the word for coordinates with a trailing period, which is stored as
        // part of the value.
        add("label.keep_lodestone_coords", "Mantener coords. tras romper", "Koordinaten nach Zerstörung behalten", "Garder les coords après destruction", "Manter coords após quebrar", "Mantieni coord. dopo rottura");
        add("label.compass_preset", "Preajuste de brújula", "Kompass-Vorgabe", "Préréglage boussole", "Predefinição da bússola", "Preset bussola");
        add("label.recovery_preset", "Preajuste de recuperación", "Reue-Vorgabe", "Préréglage réparation", "Predefinição de recuperação", "Preset recupero");
        add("label.show_coordinates", "Mostrar coordenadas", "Koordinaten anzeigen", "Afficher les coordonnées", "Mostrar coordenadas", "Mostra coordinate");
        add("label.show_biome", "Mostrar bioma", "Biom anzeigen", "Afficher le biome", "Mostrar bioma", "Mostra bioma");
        add("label.show_direction", "Mostrar dirección", "Richtung anzeigen", "Afficher la direction", "Mostrar direção", "Mostra direzione");
        add("label.show_world", "Mostrar mundo", "Welt anzeigen", "Afficher le monde", "Mostrar mundo", "Mostra mondo");
        // The fr value is the same text as label.clock_show_time's fr value. es, de, pt and it
        // make the two keys differ, for example es "Mostrar hora del día" here versus "Mostrar
        // hora" there.
        add("label.show_time", "Mostrar hora del día", "Tageszeit anzeigen", "Afficher l'heure", "Mostrar hora do dia", "Mostra ora del giorno");
        add("label.show_death_world", "Mostrar mundo de muerte", "Todeswelt anzeigen", "Afficher le monde de mort", "Mostrar mundo da morte", "Mostra mondo morte");
        add("label.show_death_time", "Mostrar hora de muerte", "Todeszeit anzeigen", "Afficher l'heure de mort", "Mostrar hora da morte", "Mostra ora morte");
        add("label.show_death_distance", "Mostrar distancia de muerte", "Todesentfernung anzeigen", "Afficher la distance de mort", "Mostrar distância da morte", "Mostra distanza morte");
        add("label.show_death_height", "Mostrar altura de muerte", "Todeshöhe anzeigen", "Afficher la hauteur de mort", "Mostrar altura da morte", "Mostra altezza morte");
        add("label.dual_mode", "Modo dual", "Dual-Modus", "Mode dual", "Modo dual", "Modalità dual");
        add("label.dual_priority", "Prioridad dual", "Dual-Priorität", "Priorité dual", "Prioridade dual", "Priorità dual");
        add("label.dual_show_compass", "Dual: info de brújula", "Dual: Kompass-Info", "Dual : info boussole", "Dual: info da bússola", "Dual: info bussola");
        add("label.dual_show_recovery", "Dual: info de muerte", "Dual: Reue-Info", "Dual : info réparation", "Dual: info recuperação", "Dual: info recupero");
        // Identical in all five slots to section.locator; the header row and this label row are
        // separate keys.
        add("label.locator_bar", "Barra de localización", "Locator-Leiste", "Barre de localisation", "Barra de localização", "Locator bar");
        add("label.range", "Alcance visible", "Sichtweite", "Portée visible", "Alcance visível", "Raggio visibile");
        // The word gamerule stays untranslated in every column here and in label.force_gamerule,
        // so a text search for it finds both rows in all five languages.
        add("label.restore_gamerule", "Restaurar gamerule", "Gamerule wiederherstellen", "Restaurer la gamerule", "Restaurar gamerule", "Ripristina gamerule");
        add("label.force_gamerule", "Forzar gamerule", "Gamerule erzwingen", "Forcer la gamerule", "Forçar gamerule", "Forza gamerule");
        add("label.target_requirement", "Requisito de objetivo", "Ziel-Anforderung", "Exigence de cible", "Requisito de alvo", "Requisito bersaglio");
        add("label.hide_low_health", "Ocultar con poca vida", "Bei wenig HP verbergen", "Cacher à faible PV", "Ocultar com pouca vida", "Nascondi con poca vita");
        add("label.disabled_worlds", "Mundos desactivados", "Deaktivierte Welten", "Mondes désactivés", "Mundos desativados", "Mondi disattivati");
        add("label.refresh_viewers", "Actualizar observadores", "Betrachter aktualisieren", "Actualiser les observateurs", "Atualizar observadores", "Aggiorna osservatori");
        // This row and the three delay rows below have no help page entry, so these labels are the
        // only delay texts this class holds in the extra languages.
        add("label.equip_delay", "Retardo de equipar", "Anlege-Verzögerung", "Délai d'équipement", "Atraso ao equipar", "Ritardo equipaggiamento");
        add("label.refresh_delay", "Retardo de actualización", "Aktualisierungs-Verzögerung", "Délai d'actualisation", "Atraso de atualização", "Ritardo aggiornamento");
        add("label.unequip_delay", "Retardo de desequipar", "Ablege-Verzögerung", "Délai de retrait", "Atraso ao desequipar", "Ritardo rimozione");
        add("label.final_refresh_delay", "Retardo final", "Finale Verzögerung", "Délai final", "Atraso final", "Ritardo finale");
        // Same text as section.clock in every language; changing the wording means editing both
        // keys.
        add("label.clock_enabled", "Reloj HUD", "Uhr-HUD", "Horloge HUD", "Relógio HUD", "Orologio HUD");
        add("label.clock_24h", "Formato 24 horas", "24-Stunden-Format", "Format 24 heures", "Formato 24 horas", "Formato 24 ore");
        add("label.clock_weather", "Reloj: clima", "Uhr: Wetter", "Horloge : météo", "Relógio: clima", "Orologio: meteo");
        add("label.clock_show_time", "Mostrar hora", "Zeit anzeigen", "Afficher l'heure", "Mostrar hora", "Mostra ora");
        add("label.clock_show_day", "Mostrar número de día", "Tag-Nummer anzeigen", "Afficher le numéro du jour", "Mostrar número do dia", "Mostra numero giorno");
        add("label.recovery_arrow", "Flecha hacia la muerte", "Pfeil zum Tod", "Flèche vers la mort", "Seta para a morte", "Freccia verso la morte");
        // The help pages name this option in their own words: es, fr and pt match this label,
        // while de says "Tod in der Leiste" and it says "Morte nella barra", against "Tod in
        // Locator-Leiste" and "Morte nella locator bar" here.
        add("label.recovery_waypoint", "Muerte en la barra", "Tod in Locator-Leiste", "Mort dans la barre", "Morte na barra", "Morte nella locator bar");
        // All five shorten the first word with a period and keep vanilla untranslated, so the
        // stored strings are short forms, not full words.
        add("label.sync_needle", "Sincr. aguja vanilla", "Vanilla-Nadel synchron.", "Synchr. aiguille vanilla", "Sincr. agulha vanilla", "Sincr. ago vanilla");
        add("label.preview_subject", "Elemento de vista previa", "Vorschau-Objekt", "Élément d'aperçu", "Item de pré-visualização", "Elemento anteprima");
        // This label and the recovery one below both pair with the preset name under
        // preset.custom, which the format hint text names word for word.
        add("label.compass_custom", "Formato propio de brújula", "Eigenes Kompass-Format", "Format boussole perso.", "Formato próprio da bússola", "Formato bussola personalizz.");
        add("label.recovery_custom", "Formato propio de muerte", "Eigenes Reue-Format", "Format réparation perso.", "Formato próprio de recuperação", "Formato recupero personalizz.");
        // ── Buttons ──────────────────────────────────────────
        add("button.save_profile", "Guardar perfil", "Profil speichern", "Enregistrer le profil", "Salvar perfil", "Salva profilo");
        add("button.load_profile", "Cargar perfil", "Profil laden", "Charger le profil", "Carregar perfil", "Carica profilo");
        // pt shortens its clipboard phrase with a period; the export row and the import row below
        // differ only in the verb.
        add("button.export_config", "Exportar (portapapeles)", "Export (Zwischenablage)", "Exporter (presse-papiers)", "Exportar (área de transf.)", "Esporta (appunti)");
        add("button.import_config", "Importar (portapapeles)", "Import (Zwischenablage)", "Importer (presse-papiers)", "Importar (área de transf.)", "Importa (appunti)");
        add("button.help", "Ayuda", "Hilfe", "Aide", "Ajuda", "Aiuto");
        add("button.reset", "Restablecer todo", "Alles zurücksetzen", "Tout réinitialiser", "Redefinir tudo", "Reimposta tutto");
        add("button.apply", "Aplicar", "Anwenden", "Appliquer", "Aplicar", "Applica");
        add("button.close", "Cerrar", "Schließen", "Fermer", "Fechar", "Chiudi");
        // ── On/off values ────────────────────────────────────
        add("value.on", "ON", "AN", "ON", "LIG", "ON");
        add("value.off", "OFF", "AUS", "OFF", "DES", "OFF");
        // ── Hints ────────────────────────────────────────────
        add("hint.auto_language", "Auto usa el idioma de Minecraft. Si no hay traducción, se usa English.", "Auto verwendet die Minecraft-Sprache. Ohne Übersetzung wird English genutzt.", "Auto utilise la langue de Minecraft. Sans traduction, English est utilisé.", "Auto usa o idioma do Minecraft. Sem tradução, usa English.", "Auto usa la lingua di Minecraft. Senza traduzione si usa English.");
        // The capitalised word in each language is plain text inside the value; gui returns values
        // untouched, with no case change of its own.
        add("hint.lodestone_order", "El modo magnetita muestra primero tus coordenadas y luego CADA brújula de magnetita en mano. Cada magnetita tiene su color, igual que su punto en la barra.", "Der Leitstein-Modus zeigt zuerst deine Koordinaten und dann JEDEN gehaltenen Leitstein-Kompass. Jeder Leitstein hat seine eigene Farbe, passend zum Punkt in der Leiste.", "Le mode pierre d'aimantation affiche d'abord tes coordonnées puis CHAQUE boussole liée tenue. Chaque pierre a sa couleur, identique à son point dans la barre.", "O modo Pedra do Norte mostra primeiro suas coordenadas e depois CADA bússola na mão. Cada pedra tem sua cor, igual ao ponto na barra.", "La modalità magnetite mostra prima le tue coordinate e poi OGNI bussola in mano. Ogni magnetite ha il suo colore, uguale al punto nella barra.");
        add("hint.profile_usage", "Los perfiles guardan toda la configuración. Úsalos como preajustes para distintos estilos de juego.", "Profile speichern die gesamte Konfiguration. Nutze sie als Vorgaben für verschiedene Spielstile.", "Les profils enregistrent toute la configuration. Utilise-les comme préréglages pour différents styles de jeu.", "Os perfis salvam toda a configuração. Use-os como predefinições para diferentes estilos de jogo.", "I profili salvano l'intera configurazione. Usali come preset per diversi stili di gioco.");
        // Names the tab with the same word stored under tab.overlay, which is identical in all
        // five languages, so the hint matches the tab label in every column.
        add("hint.overlay_tab", "Usa la pestaña Overlay para colocarlo", "Im Overlay-Tab platzieren", "Utilise l'onglet Overlay pour le placer", "Use a aba Overlay para posicionar", "Usa la scheda Overlay per posizionarlo");
        add("hint.overlay", "Solo en modo overlay. Elige un anclaje y ajusta con el desplazamiento X/Y. La escala, la alineación y la caja de fondo lo hacen legible en cualquier lugar.", "Nur im Overlay-Modus. Wähle einen Anker und justiere mit X/Y-Versatz. Skalierung, Ausrichtung und Hintergrundbox machen es überall lesbar.", "Mode overlay uniquement. Choisis un ancrage puis ajuste avec le décalage X/Y. L'échelle, l'alignement et la boîte de fond le rendent lisible partout.", "Apenas no modo overlay. Escolha uma âncora e ajuste com o deslocamento X/Y. Escala, alinhamento e caixa de fundo o tornam legível em qualquer lugar.", "Solo in modalità overlay. Scegli un ancoraggio e regola con l'offset X/Y. Scala, allineamento e riquadro lo rendono leggibile ovunque.");
        // Mentions a 12/24 h choice whose label sits under label.clock_24h; both are plain strings
        // and do not refer to each other.
        add("hint.clock", "El reloj HUD muestra la hora del juego, el día y el clima. Elige formato 12/24 h y qué mostrar.", "Das Uhr-HUD zeigt die Spielzeit, den Tag und das Wetter. Wähle 12/24-Stunden-Format und was angezeigt wird.", "L'horloge HUD affiche l'heure du jeu, le jour et la météo. Choisis le format 12/24 h et quoi afficher.", "O relógio HUD mostra a hora do jogo, o dia e o clima. Escolha o formato 12/24 h e o que exibir.", "L'orologio HUD mostra l'ora di gioco, il giorno e il meteo. Scegli il formato 12/24 h e cosa mostrare.");
        add("hint.help_shift", "Abre la ayuda en el juego. Shift+clic abre el archivo de ayuda.", "Öffnet die In-Game-Hilfe. Shift+Klick öffnet die Hilfedatei.", "Ouvre l'aide en jeu. Shift+clic ouvre le fichier d'aide.", "Abre a ajuda no jogo. Shift+clique abre o arquivo de ajuda.", "Apre l'aiuto nel gioco. Shift+clic apre il file di aiuto.");
        // The eight brace-wrapped names are identical in every language and appear again in the
        // format help entries; they are literal text in this table, so renaming one means editing
        // all five columns here and in each help set. Each column names the custom preset with
        // exactly the string stored under preset.custom.
        add("hint.format_custom", "Elige el preajuste Personalizado y escribe tu propio formato. Variables: {icon} {x} {y} {z} {biome} {direction} {world} {distance}. Usa códigos § de color.", "Wähle die Vorgabe Eigenes und schreibe dein eigenes Format. Variablen: {icon} {x} {y} {z} {biome} {direction} {world} {distance}. § für Farbcodes.", "Choisis le préréglage Personnalisé et écris ton propre format. Variables : {icon} {x} {y} {z} {biome} {direction} {world} {distance}. Utilise § pour les couleurs.", "Escolha a predefinição Personalizado e escreva seu próprio formato. Variáveis: {icon} {x} {y} {z} {biome} {direction} {world} {distance}. Use § para cores.", "Scegli il preset Personalizzato e scrivi il tuo formato. Variabili: {icon} {x} {y} {z} {biome} {direction} {world} {distance}. Usa § per i colori.");
        // ── Preview labels + preset names ────────────────────
        add("preview.compass_header", "Vista previa de brújula", "Kompass-Vorschau", "Aperçu boussole", "Pré-visualização da bússola", "Anteprima bussola");
        // de calls this the recovery compass preview while es says death preview; each column is a
        // separate choice under one key.
        add("preview.recovery_header", "Vista previa de muerte", "Reuekompass-Vorschau", "Aperçu réparation", "Pré-visualização de recuperação", "Anteprima recupero");
        // Its prefix is overlay., not preview., though it sits among the preview rows; callers
        // must use the key exactly as written here.
        add("overlay.live_preview", "Vista previa en vivo", "Live-Vorschau", "Aperçu en direct", "Pré-visualização ao vivo", "Anteprima dal vivo");
        // Each value ends with a space, and fr also has a space before the colon, so the stored
        // text carries its own gap before whatever is joined to it.
        add("preview.prefix", "Vista previa: ", "Vorschau: ", "Aperçu : ", "Pré-visualização: ", "Anteprima: ");
        add("preset.classic", "Clásico", "Klassisch", "Classique", "Clássico", "Classico");
        add("preset.compact", "Compacto", "Kompakt", "Compact", "Compacto", "Compatto");
        add("preset.minimal", "Mínimo", "Minimal", "Minimal", "Mínimo", "Minimale");
        // These five strings match, column by column, the preset name that hint.format_custom
        // tells the user to choose, so changing a value here without editing that hint would make
        // the two disagree.
        add("preset.custom", "Personalizado", "Eigenes", "Personnalisé", "Personalizado", "Personalizzato");
        // ── Dual priority + target values ────────────────────
        add("dualpri.compass_first", "Brújula primero", "Kompass zuerst", "Boussole d'abord", "Bússola primeiro", "Bussola prima");
        add("dualpri.recovery_first", "Muerte primero", "Tod zuerst", "Mort d'abord", "Morte primeiro", "Morte prima");
        // target.everyone starts with a capital in every language, while target.normal and
        // target.any below are lower case. The locator help entry lists the same three choices in
        // parentheses, as separate literals.
        add("target.everyone", "Todos", "Alle", "Tout le monde", "Todos", "Tutti");
        add("target.normal", "brújula normal", "normaler Kompass", "boussole normale", "bússola normal", "bussola normale");
        add("target.any", "cualquier brújula", "beliebiger Kompass", "toute boussole", "qualquer bússola", "qualsiasi bussola");
        // Ten anchor rows follow. es, pt and it abbreviate left and right (izq./der., esq./dir.,
        // sx/dx), while de and fr spell them out; the periods are part of the stored values.
        add("anchor.top_left", "arriba izq.", "oben links", "haut gauche", "topo esq.", "alto sx");
        add("anchor.top_center", "arriba centro", "oben mittig", "haut centre", "topo centro", "alto centro");
        add("anchor.top_right", "arriba der.", "oben rechts", "haut droite", "topo dir.", "alto dx");
        add("anchor.middle_left", "centro izq.", "mitte links", "milieu gauche", "meio esq.", "centro sx");
        // Unlike the other anchors, which name a corner or an edge, this row names the middle of
        // the screen, for example Bildmitte in de.
        add("anchor.center", "centro de pantalla", "Bildmitte", "centre écran", "centro da tela", "centro schermo");
        add("anchor.middle_right", "centro der.", "mitte rechts", "milieu droite", "meio dir.", "centro dx");
        add("anchor.bottom_left", "abajo izq.", "unten links", "bas gauche", "baixo esq.", "basso sx");
        add("anchor.bottom_center", "abajo centro", "unten mittig", "bas centre", "baixo centro", "basso centro");
        add("anchor.bottom_right", "abajo der.", "unten rechts", "bas droite", "baixo dir.", "basso dx");
        add("anchor.hotbar", "junto a la barra", "nahe Hotbar", "près de la barre", "perto da hotbar", "vicino hotbar");
        // Three alignment rows; es, pt and it give align.center the bare word centro, while the
        // anchor rows add it to other words under their own keys.
        add("align.left", "izquierda", "links", "gauche", "esquerda", "sinistra");
        add("align.center", "centro", "zentriert", "centre", "centro", "centro");
        add("align.right", "derecha", "rechts", "droite", "direita", "destra");
        // The same word in every column except de, which capitalises it as a noun.
        add("msgout.overlay", "overlay", "Overlay", "overlay", "overlay", "overlay");
        add("msgout.actionbar", "barra de acción", "Actionbar", "barre d'action", "action bar", "action bar");
        add("overlaypos.higher", "más arriba", "höher", "plus haut", "mais acima", "più in alto");
        add("overlaypos.lower", "más abajo", "tiefer", "plus bas", "mais abaixo", "più in basso");
        add("overlaypos.default", "por defecto", "Standard", "défaut", "padrão", "predefinito");
        // The worlds rows cover none, Nether, End, both and custom. worlds.nether and worlds.both
        // are untranslated in every column, while worlds.end adds an article per language.
        add("worlds.none", "ninguno", "keine", "aucun", "nenhum", "nessuno");
        add("worlds.nether", "Nether", "Nether", "Nether", "Nether", "Nether");
        add("worlds.end", "el End", "das End", "l'End", "o End", "l'End");
        add("worlds.both", "Nether + End", "Nether + End", "Nether + End", "Nether + End", "Nether + End");
        add("worlds.custom", "personalizado", "eigene", "personnalisé", "personalizado", "personalizzato");
        // Each value ends with a space, unlike label.profile_slot; de and fr hold the same string
        // here.
        add("profile.prefix", "Perfil ", "Profil ", "Profil ", "Perfil ", "Profilo ");
        add("profile.saved", "guardado", "gespeichert", "enregistré", "salvo", "salvato");
        add("profile.empty", "vacío", "leer", "vide", "vazio", "vuoto");
        add("range.unlimited", "sin límite", "unbegrenzt", "illimité", "sem limite", "illimitato");
        // Identical value in all five slots, so every extra language returns the same text for
        // this key.
        add("language.auto", "Auto (Minecraft)", "Auto (Minecraft)", "Auto (Minecraft)", "Auto (Minecraft)", "Auto (Minecraft)");
        // ── Subject names ────────────────────────────────────
        add("subject.compass", "Brújula", "Kompass", "Boussole", "Bússola", "Bussola");
        // Only fr shortens this name with a period, which stays part of the value.
        add("subject.lodestone", "Magnetita", "Leitstein", "Pierre d'aimant.", "Pedra do Norte", "Magnetite");
        add("subject.recovery", "Muerte", "Tod", "Mort", "Morte", "Morte");
        add("subject.clock", "Reloj", "Uhr", "Horloge", "Relógio", "Orologio");
        // ── Preview sample lines ─────────────────────────────
        add("sample.compass_line2", "Llanura | Norte", "Ebene | Norden", "Plaines | Nord", "Planície | Norte", "Pianura | Nord");
        // The number is fixed inside each string and is the same in all five languages; nothing in
        // this class computes or fills it.
        add("sample.distance", "Distancia 87m", "Entfernung 87m", "Distance 87m", "Distância 87m", "Distanza 87m");
        // A zero-padded 24-hour time sample, written the same way in every column.
        add("sample.time", "Hora 06:30", "Zeit 06:30", "Heure 06:30", "Hora 06:30", "Ora 06:30");
        // The day number and the weather word are joined by " | " inside one value, the same
        // separator that sample.compass_line2 uses.
        add("sample.dayclear", "Día 42 | Despejado", "Tag 42 | Klar", "Jour 42 | Dégagé", "Dia 42 | Limpo", "Giorno 42 | Sereno");
        add("word.last_death", "Última muerte", "Letzter Tod", "Dernière mort", "Última morte", "Ultima morte");
        // Equals the first half of sample.compass_line2 in every language, but that row does not
        // refer to this one, so both must be edited together to stay aligned.
        add("word.plains", "Llanura", "Ebene", "Plaines", "Planície", "Pianura");
        // Holds the word for east in each language, while sample.compass_line2 spells the word for
        // north; these are separate sample texts.
        add("word.east", "Este", "Osten", "Est", "Leste", "Est");
        // ── Help viewer chrome ───────────────────────────────
        add("help.title", "ZalraLor — Ayuda", "ZalraLor — Hilfe", "ZalraLor — Aide", "ZalraLor — Ajuda", "ZalraLor — Aiuto");
        add("help.back", "Atrás", "Zurück", "Retour", "Voltar", "Indietro");
        // The message carries the name and a colon inside the value; fr puts a space before the
        // colon, as its other colon texts do.
        add("msg.saved", "ZalraLor: ajustes guardados.", "ZalraLor: Einstellungen gespeichert.", "ZalraLor : paramètres enregistrés.", "ZalraLor: configurações salvas.", "ZalraLor: impostazioni salvate.");

        // ── Help pages ───────────────────────────────────────
        // Each page: title first, then one entry per line.
        addHelp("es",
            new String[]{"General",
                "Idioma — idioma de la interfaz. Auto sigue el idioma de Minecraft; se usa English si no hay traducción.",
                "Periodo de actualización — con qué frecuencia se refresca el texto de la brújula. Valores bajos actualizan más rápido pero cargan algo más.",
                "Comprobar ambas manos — también busca una brújula en la mano secundaria.",
                "Direcciones cortas — usa N/S/E/O en vez de los nombres completos.",
                "Limpiar barra de acción — borra el mensaje antiguo cuando no llevas brújula.",
                "Recordar muerte al entrar — al conectar te recuerda que hay un punto de muerte guardado.",
                "Actualizar al moverse — actualiza el texto al moverte, no solo con el temporizador.",
                "Decimales de coordenadas — número de decimales mostrados en las coordenadas."},
            new String[]{"Brújulas",
                "Brújula normal — activa o desactiva las funciones de la brújula normal.",
                "Usar objetivo de magnetita — si la brújula está ligada a una magnetita, primero se muestran tus coordenadas y luego cada magnetita con su color.",
                "Mostrar coordenadas / bioma / dirección / mundo / hora — activa cada campo de la brújula normal."},
            new String[]{"Muerte",
                "Brújula de recuperación — activa o desactiva las funciones de la brújula de recuperación.",
                "Conservar tras la muerte — devuelve las brújulas de recuperación al inventario tras reaparecer.",
                "Mundo / hora / distancia de muerte — campos extra de la brújula de recuperación.",
                "Altura de muerte — una flecha arriba/abajo y la diferencia de Y hasta el punto de muerte.",
                "Flecha de dirección y aguja vanilla — flecha hacia la muerte y sincronización de la aguja vanilla.",
                "Persistencia de muerte — el último punto de muerte se guarda en un archivo, así que sigue tras reconectar o reiniciar el servidor."},
            new String[]{"Reloj",
                "Reloj HUD — muestra la hora del juego, el día y el clima.",
                "Mostrar hora / día / clima — activa cada campo del reloj.",
                "Formato 24 horas — alterna entre 12 h y 24 h."},
            new String[]{"Overlay",
                "Salida de mensajes — elige la barra de acción o la tarjeta de overlay.",
                "Anclaje / X / Y / interlineado — dónde se sitúa el overlay y cómo se espacian sus líneas.",
                "Escala — tamaño de la tarjeta de overlay.",
                "Alineación — alineación del texto a la izquierda / centro / derecha.",
                "Fondo — activa o desactiva el fondo de la tarjeta. Si está apagado, solo se dibuja el texto.",
                "Opacidad del fondo — cuán sólido es el fondo (solo con el fondo activado).",
                "Sombra del texto — activa la sombra tras el texto.",
                "Elemento de vista previa — elige qué muestra la vista previa en vivo (brújula, magnetita, muerte, reloj)."},
            new String[]{"Formato",
                "Preajuste de brújula — Clásico, Compacto o Mínimo para la brújula normal.",
                "Preajuste de recuperación — Clásico, Compacto o Mínimo para la brújula de recuperación.",
                "Formato propio — elige el preajuste Personalizado y escribe tu propio formato con las variables {icon} {x} {y} {z} {biome} {direction} {world} {distance}.",
                "Separador dual — el separador entre las dos brújulas en modo dual.",
                "Modo dual y prioridad — muestra ambas brújulas juntas y elige cuál va primero."},
            new String[]{"Barra de localización",
                "Barra de localización — activa las funciones de la barra de localización.",
                "Alcance visible — distancia máxima a la que se muestran los objetivos.",
                "Forzar / restaurar gamerule — fuerza la gamerule que necesita el localizador y la restaura después.",
                "Requisito de objetivo — quién cuenta como objetivo válido (todos / brújula normal / cualquier brújula).",
                "Ocultar con poca vida — te oculta de la barra al 20% de vida o menos.",
                "Mundos desactivados — desactiva el seguimiento en las dimensiones elegidas.",
                "Magnetita en la barra — muestra las magnetitas ligadas como puntos de color (activado por defecto).",
                "Muerte en la barra — muestra tu punto de muerte como marcador (activado por defecto)."},
            new String[]{"Perfiles",
                "Los perfiles guardan y cargan toda la configuración como preajustes.",
                "Guardar perfil — guarda los ajustes actuales en la ranura elegida.",
                "Cargar perfil — carga los ajustes de la ranura elegida.",
                "Exportar config — escribe zalralor-export.yml en la carpeta de config y lo copia al portapapeles.",
                "Importar config — carga una config del portapapeles o del archivo zalralor-export.yml."},
            new String[]{"Botones",
                "Ayuda — abre esta ayuda en el juego. Shift+clic abre el archivo de ayuda en disco.",
                "Restablecer todo — restaura los ajustes por defecto.",
                "Aplicar — guarda los ajustes en config.yml y los recarga al instante.",
                "Cerrar — guarda y cierra la pantalla de ajustes."});

        // Second help set: the same nine pages in the same order as es, with matching entry counts
        // per page (8, 3, 6, 3, 8, 5, 8, 5, 4). Page titles are literals here, and the last one is
        // named Tasten.
        addHelp("de",
            new String[]{"Allgemein",
                "Sprache — Sprache der Oberfläche. Auto folgt der Minecraft-Sprache; ohne Übersetzung wird English verwendet.",
                "Aktualisierungsintervall — wie oft der Kompass-Text aktualisiert wird. Niedrige Werte aktualisieren schneller, kosten aber etwas mehr Leistung.",
                "Beide Hände prüfen — sucht auch in der Nebenhand nach einem Kompass.",
                "Kurze Richtungen — nutzt N/S/O/W statt der vollen Namen.",
                "Actionbar leeren — entfernt die alte Nachricht, wenn kein Kompass gehalten wird.",
                "Tod-Erinnerung beim Beitritt — erinnert dich beim Login an einen gespeicherten Todespunkt.",
                "Beim Bewegen aktualisieren — aktualisiert den Text auch bei Bewegung, nicht nur per Timer.",
                "Nachkommastellen — Anzahl der Dezimalstellen bei Koordinaten."},
            new String[]{"Kompasse",
                "Normaler Kompass — aktiviert oder deaktiviert die Funktionen des normalen Kompasses.",
                "Leitstein-Ziel verwenden — ist der Kompass an einen Leitstein gebunden, werden zuerst deine Koordinaten und dann jeder Leitstein mit eigener Farbe gezeigt.",
                "Koordinaten / Biom / Richtung / Welt / Zeit anzeigen — schaltet jedes Feld des normalen Kompasses um."},
            new String[]{"Tod",
                "Reuekompass — aktiviert oder deaktiviert die Funktionen des Reuekompasses.",
                "Nach Tod behalten — gibt fehlende Reuekompasse nach dem Respawn ins Inventar zurück.",
                "Todeswelt / -zeit / -entfernung — zusätzliche Felder des Reuekompasses.",
                "Todeshöhe — ein Pfeil hoch/runter und die Y-Differenz zum Todespunkt.",
                "Richtungspfeil & Vanilla-Nadel — ein Pfeil zum Tod und die Synchronisierung der Vanilla-Nadel.",
                "Todes-Speicherung — der letzte Todespunkt wird in eine Datei gespeichert und bleibt nach Relog oder Server-Neustart erhalten."},
            new String[]{"Uhr",
                "Uhr-HUD — zeigt die Spielzeit, den Tag und das Wetter.",
                "Zeit / Tag / Wetter anzeigen — schaltet jedes Uhr-Feld um.",
                "24-Stunden-Format — wechselt zwischen 12 h und 24 h."},
            new String[]{"Overlay",
                "Nachrichtenausgabe — wähle die Actionbar oder die Overlay-Karte.",
                "Anker / X / Y / Zeilenabstand — wo das Overlay sitzt und wie seine Zeilen verteilt sind.",
                "Skalierung — Größe der Overlay-Karte.",
                "Ausrichtung — Textausrichtung links / mittig / rechts.",
                "Hintergrund — schaltet den Kartenhintergrund an oder aus. Aus: nur Text.",
                "Hintergrund-Deckkraft — wie kräftig der Hintergrund ist (nur wenn aktiv).",
                "Textschatten — schaltet den Schatten hinter dem Text um.",
                "Vorschau-Objekt — wähle, was die Live-Vorschau zeigt (Kompass, Leitstein, Tod, Uhr)."},
            new String[]{"Format",
                "Kompass-Vorgabe — Klassisch, Kompakt oder Minimal für den normalen Kompass.",
                "Reue-Vorgabe — Klassisch, Kompakt oder Minimal für den Reuekompass.",
                "Eigenes Format — wähle die Vorgabe Eigenes und schreibe dein eigenes Format mit den Variablen {icon} {x} {y} {z} {biome} {direction} {world} {distance}.",
                "Dual-Trenner — der Trenner zwischen beiden Kompassen im Dual-Modus.",
                "Dual-Modus & Priorität — zeigt beide Kompasse zusammen und legt fest, welcher zuerst kommt."},
            new String[]{"Locator-Leiste",
                "Locator-Leiste — aktiviert die Funktionen der Locator-Leiste.",
                "Sichtweite — maximale Reichweite, in der Ziele angezeigt werden.",
                "Gamerule erzwingen / wiederherstellen — erzwingt die benötigte Gamerule und stellt sie danach wieder her.",
                "Ziel-Anforderung — wer als gültiges Ziel zählt (alle / normaler Kompass / beliebiger Kompass).",
                "Bei wenig HP verbergen — verbirgt dich aus der Leiste bei 20% Leben oder weniger.",
                "Deaktivierte Welten — deaktiviert das Tracking in gewählten Dimensionen.",
                "Leitstein in der Leiste — zeigt gebundene Leitsteine als farbige Punkte (standardmäßig an).",
                "Tod in der Leiste — zeigt deinen Todespunkt als Markierung (standardmäßig an)."},
            new String[]{"Profile",
                "Profile speichern und laden die gesamte Konfiguration als Vorgaben.",
                "Profil speichern — speichert die aktuellen Einstellungen im gewählten Slot.",
                "Profil laden — lädt die Einstellungen aus dem gewählten Slot.",
                "Export — schreibt zalralor-export.yml in den Config-Ordner und kopiert sie in die Zwischenablage.",
                "Import — lädt eine Konfiguration aus der Zwischenablage oder aus zalralor-export.yml."},
            new String[]{"Tasten",
                "Hilfe — öffnet diese In-Game-Hilfe. Shift+Klick öffnet die Hilfedatei auf der Festplatte.",
                "Alles zurücksetzen — stellt die Standardeinstellungen wieder her.",
                "Anwenden — speichert die Einstellungen in config.yml und lädt sie sofort neu.",
                "Schließen — speichert und schließt den Einstellungsbildschirm."});

        // The fr pages, with the same count and order; a second addHelp call for fr would replace
        // this whole list rather than merge pages into it.
        addHelp("fr",
            new String[]{"Général",
                "Langue — langue de l'interface. Auto suit la langue de Minecraft ; English est utilisé sans traduction.",
                "Période de mise à jour — fréquence de rafraîchissement du texte de la boussole. Des valeurs faibles mettent à jour plus vite mais coûtent un peu plus.",
                "Vérifier les deux mains — cherche aussi une boussole dans la main secondaire.",
                "Directions courtes — utilise N/S/E/O au lieu des noms complets.",
                "Effacer la barre d'action — efface l'ancien message quand aucune boussole n'est tenue.",
                "Rappel de mort à la connexion — te rappelle à la connexion qu'un point de mort est enregistré.",
                "Mettre à jour en bougeant — met aussi à jour le texte en mouvement, pas seulement au minuteur.",
                "Décimales des coordonnées — nombre de décimales affichées pour les coordonnées."},
            new String[]{"Boussoles",
                "Boussole normale — active ou désactive les fonctions de la boussole normale.",
                "Cible pierre d'aimantation — si la boussole est liée à une pierre, tes coordonnées sont montrées d'abord, puis chaque pierre avec sa couleur.",
                "Afficher coordonnées / biome / direction / monde / heure — active chaque champ de la boussole normale."},
            new String[]{"Mort",
                "Boussole de réparation — active ou désactive les fonctions de la boussole de réparation.",
                "Garder après la mort — rend les boussoles de réparation manquantes à l'inventaire après la réapparition.",
                "Monde / heure / distance de mort — champs supplémentaires de la boussole de réparation.",
                "Hauteur de mort — une flèche haut/bas et la différence de Y jusqu'au point de mort.",
                "Flèche de direction & aiguille vanilla — une flèche vers la mort et la synchro de l'aiguille vanilla.",
                "Persistance de la mort — le dernier point de mort est sauvegardé dans un fichier et reste après reconnexion ou redémarrage du serveur."},
            new String[]{"Horloge",
                "Horloge HUD — affiche l'heure du jeu, le jour et la météo.",
                "Afficher heure / jour / météo — active chaque champ de l'horloge.",
                "Format 24 heures — bascule entre 12 h et 24 h."},
            new String[]{"Overlay",
                "Sortie des messages — choisis la barre d'action ou la carte overlay.",
                "Ancrage / X / Y / espacement — où se place l'overlay et comment ses lignes sont espacées.",
                "Échelle — taille de la carte overlay.",
                "Alignement — alignement du texte à gauche / centre / droite.",
                "Fond — active ou désactive le fond de la carte. Désactivé : seul le texte est dessiné.",
                "Opacité du fond — intensité du fond (seulement si le fond est activé).",
                "Ombre du texte — active l'ombre derrière le texte.",
                "Élément d'aperçu — choisis ce que montre l'aperçu en direct (boussole, pierre, mort, horloge)."},
            new String[]{"Format",
                "Préréglage boussole — Classique, Compact ou Minimal pour la boussole normale.",
                "Préréglage réparation — Classique, Compact ou Minimal pour la boussole de réparation.",
                "Format personnalisé — choisis le préréglage Personnalisé et écris ton propre format avec les variables {icon} {x} {y} {z} {biome} {direction} {world} {distance}.",
                "Séparateur dual — le séparateur entre les deux boussoles en mode dual.",
                "Mode dual & priorité — montre les deux boussoles ensemble et choisis laquelle vient en premier."},
            new String[]{"Barre de localisation",
                "Barre de localisation — active les fonctions de la barre de localisation.",
                "Portée visible — distance maximale d'affichage des cibles.",
                "Forcer / restaurer la gamerule — force la gamerule nécessaire et la restaure ensuite.",
                "Exigence de cible — qui compte comme cible valide (tout le monde / boussole normale / toute boussole).",
                "Cacher à faible PV — te cache de la barre à 20% de vie ou moins.",
                "Mondes désactivés — désactive le suivi dans les dimensions choisies.",
                "Pierre dans la barre — montre les pierres liées comme points colorés (activé par défaut).",
                "Mort dans la barre — montre ton point de mort comme marqueur (activé par défaut)."},
            new String[]{"Profils",
                "Les profils enregistrent et chargent toute la configuration comme préréglages.",
                "Enregistrer le profil — enregistre les paramètres actuels dans l'emplacement choisi.",
                "Charger le profil — charge les paramètres de l'emplacement choisi.",
                "Exporter — écrit zalralor-export.yml dans le dossier de config et le copie dans le presse-papiers.",
                "Importer — charge une config depuis le presse-papiers ou depuis zalralor-export.yml."},
            new String[]{"Boutons",
                "Aide — ouvre cette aide en jeu. Shift+clic ouvre le fichier d'aide sur le disque.",
                "Tout réinitialiser — restaure les paramètres par défaut.",
                "Appliquer — enregistre les paramètres dans config.yml et les recharge immédiatement.",
                "Fermer — enregistre et ferme l'écran des paramètres."});

        // The pt pages; the entry texts echo the label rows above only through hand-kept wording,
        // as in the N/S/L/O letters on the first page.
        addHelp("pt",
            new String[]{"Geral",
                "Idioma — idioma da interface. Auto segue o idioma do Minecraft; usa English sem tradução.",
                "Período de atualização — com que frequência o texto da bússola é atualizado. Valores baixos atualizam mais rápido, mas custam um pouco mais.",
                "Verificar ambas as mãos — também procura uma bússola na mão secundária.",
                "Direções curtas — usa N/S/L/O em vez dos nomes completos.",
                "Limpar action bar — limpa a mensagem antiga quando nenhuma bússola é segurada.",
                "Lembrete de morte ao entrar — ao entrar, lembra que há um ponto de morte salvo.",
                "Atualizar ao mover — atualiza o texto ao mover, não só pelo temporizador.",
                "Casas decimais — número de casas decimais nas coordenadas."},
            new String[]{"Bússolas",
                "Bússola normal — ativa ou desativa as funções da bússola normal.",
                "Usar alvo da Pedra do Norte — se a bússola estiver ligada a uma Pedra do Norte, mostra primeiro suas coordenadas e depois cada pedra com sua cor.",
                "Mostrar coordenadas / bioma / direção / mundo / hora — ativa cada campo da bússola normal."},
            new String[]{"Morte",
                "Bússola de recuperação — ativa ou desativa as funções da bússola de recuperação.",
                "Manter após a morte — devolve as bússolas de recuperação ao inventário após renascer.",
                "Mundo / hora / distância da morte — campos extras da bússola de recuperação.",
                "Altura da morte — uma seta para cima/baixo e a diferença de Y até o ponto de morte.",
                "Seta de direção e agulha vanilla — uma seta para a morte e a sincronização da agulha vanilla.",
                "Persistência da morte — o último ponto de morte é salvo em arquivo e permanece após reconectar ou reiniciar o servidor."},
            new String[]{"Relógio",
                "Relógio HUD — mostra a hora do jogo, o dia e o clima.",
                "Mostrar hora / dia / clima — ativa cada campo do relógio.",
                "Formato 24 horas — alterna entre 12 h e 24 h."},
            new String[]{"Overlay",
                "Saída de mensagens — escolha a action bar ou o cartão de overlay.",
                "Âncora / X / Y / espaçamento — onde o overlay fica e como suas linhas são espaçadas.",
                "Escala — tamanho do cartão de overlay.",
                "Alinhamento — alinhamento do texto à esquerda / centro / direita.",
                "Fundo — ativa ou desativa o fundo do cartão. Desligado: só o texto é desenhado.",
                "Opacidade do fundo — quão sólido é o fundo (só com o fundo ligado).",
                "Sombra do texto — ativa a sombra atrás do texto.",
                "Item de pré-visualização — escolha o que a pré-visualização ao vivo mostra (bússola, pedra, morte, relógio)."},
            new String[]{"Formato",
                "Predefinição da bússola — Clássico, Compacto ou Mínimo para a bússola normal.",
                "Predefinição de recuperação — Clássico, Compacto ou Mínimo para a bússola de recuperação.",
                "Formato próprio — escolha a predefinição Personalizado e escreva seu próprio formato com as variáveis {icon} {x} {y} {z} {biome} {direction} {world} {distance}.",
                "Separador dual — o separador entre as duas bússolas no modo dual.",
                "Modo dual e prioridade — mostra ambas as bússolas juntas e escolhe qual vem primeiro."},
            new String[]{"Barra de localização",
                "Barra de localização — ativa as funções da barra de localização.",
                "Alcance visível — distância máxima em que os alvos são mostrados.",
                "Forçar / restaurar gamerule — força a gamerule necessária e a restaura depois.",
                "Requisito de alvo — quem conta como alvo válido (todos / bússola normal / qualquer bússola).",
                "Ocultar com pouca vida — oculta você da barra com 20% de vida ou menos.",
                "Mundos desativados — desativa o rastreamento nas dimensões escolhidas.",
                "Pedra na barra — mostra as pedras ligadas como pontos coloridos (ligado por padrão).",
                "Morte na barra — mostra seu ponto de morte como marcador (ligado por padrão)."},
            new String[]{"Perfis",
                "Os perfis salvam e carregam toda a configuração como predefinições.",
                "Salvar perfil — guarda as configurações atuais no slot escolhido.",
                "Carregar perfil — carrega as configurações do slot escolhido.",
                "Exportar — escreve zalralor-export.yml na pasta de config e copia para a área de transferência.",
                "Importar — carrega uma config da área de transferência ou de zalralor-export.yml."},
            new String[]{"Botões",
                "Ajuda — abre esta ajuda no jogo. Shift+clique abre o arquivo de ajuda no disco.",
                "Redefinir tudo — restaura as configurações padrão.",
                "Aplicar — salva as configurações em config.yml e as recarrega imediatamente.",
                "Fechar — salva e fecha a tela de configurações."});

        // The it pages; the seventh title keeps the words Locator bar, the same text stored for it
        // under section.locator.
        addHelp("it",
            new String[]{"Generale",
                "Lingua — lingua dell'interfaccia. Auto segue la lingua di Minecraft; senza traduzione usa English.",
                "Periodo di aggiornamento — con quale frequenza si aggiorna il testo della bussola. Valori bassi aggiornano più in fretta ma costano un po' di più.",
                "Controlla entrambe le mani — cerca una bussola anche nella mano secondaria.",
                "Direzioni brevi — usa N/S/E/O invece dei nomi completi.",
                "Pulisci action bar — cancella il vecchio messaggio quando non tieni una bussola.",
                "Promemoria morte all'ingresso — all'accesso ricorda che esiste un punto di morte salvato.",
                "Aggiorna in movimento — aggiorna il testo anche in movimento, non solo a timer.",
                "Decimali coordinate — numero di decimali mostrati nelle coordinate."},
            new String[]{"Bussole",
                "Bussola normale — attiva o disattiva le funzioni della bussola normale.",
                "Usa bersaglio magnetite — se la bussola è legata a una magnetite, mostra prima le tue coordinate e poi ogni magnetite col suo colore.",
                "Mostra coordinate / bioma / direzione / mondo / ora — attiva ogni campo della bussola normale."},
            new String[]{"Morte",
                "Bussola di recupero — attiva o disattiva le funzioni della bussola di recupero.",
                "Mantieni dopo la morte — restituisce all'inventario le bussole di recupero mancanti dopo il respawn.",
                "Mondo / ora / distanza morte — campi extra della bussola di recupero.",
                "Altezza morte — una freccia su/giù e la differenza di Y fino al punto di morte.",
                "Freccia di direzione e ago vanilla — una freccia verso la morte e la sincronizzazione dell'ago vanilla.",
                "Persistenza morte — l'ultimo punto di morte è salvato su file e resta dopo il rientro o il riavvio del server."},
            new String[]{"Orologio",
                "Orologio HUD — mostra l'ora di gioco, il giorno e il meteo.",
                "Mostra ora / giorno / meteo — attiva ogni campo dell'orologio.",
                "Formato 24 ore — alterna tra 12 h e 24 h."},
            new String[]{"Overlay",
                "Uscita messaggi — scegli la action bar o la scheda overlay.",
                "Ancoraggio / X / Y / spaziatura — dove si trova l'overlay e come sono spaziate le righe.",
                "Scala — dimensione della scheda overlay.",
                "Allineamento — allineamento del testo a sinistra / centro / destra.",
                "Sfondo — attiva o disattiva lo sfondo della scheda. Spento: solo il testo.",
                "Opacità sfondo — quanto è pieno lo sfondo (solo se attivo).",
                "Ombra testo — attiva l'ombra dietro il testo.",
                "Elemento anteprima — scegli cosa mostra l'anteprima dal vivo (bussola, magnetite, morte, orologio)."},
            new String[]{"Formato",
                "Preset bussola — Classico, Compatto o Minimale per la bussola normale.",
                "Preset recupero — Classico, Compatto o Minimale per la bussola di recupero.",
                "Formato personalizzato — scegli il preset Personalizzato e scrivi il tuo formato con le variabili {icon} {x} {y} {z} {biome} {direction} {world} {distance}.",
                "Separatore dual — il separatore tra le due bussole in modalità dual.",
                "Modalità dual e priorità — mostra entrambe le bussole insieme e scegli quale viene prima."},
            new String[]{"Locator bar",
                "Locator bar — attiva le funzioni della locator bar.",
                "Raggio visibile — distanza massima a cui i bersagli sono mostrati.",
                "Forza / ripristina gamerule — forza la gamerule necessaria e la ripristina dopo.",
                "Requisito bersaglio — chi conta come bersaglio valido (tutti / bussola normale / qualsiasi bussola).",
                "Nascondi con poca vita — ti nasconde dalla barra al 20% di vita o meno.",
                "Mondi disattivati — disattiva il tracciamento nelle dimensioni scelte.",
                "Magnetite nella barra — mostra le magnetiti legate come punti colorati (attivo di default).",
                "Morte nella barra — mostra il tuo punto di morte come marcatore (attivo di default)."},
            new String[]{"Profili",
                "I profili salvano e caricano l'intera configurazione come preset.",
                "Salva profilo — salva le impostazioni attuali nello slot scelto.",
                "Carica profilo — carica le impostazioni dallo slot scelto.",
                "Esporta — scrive zalralor-export.yml nella cartella di config e lo copia negli appunti.",
                "Importa — carica una config dagli appunti o da zalralor-export.yml."},
            new String[]{"Pulsanti",
                "Aiuto — apre questo aiuto nel gioco. Shift+clic apre il file di aiuto su disco.",
                "Reimposta tutto — ripristina le impostazioni predefinite.",
                "Applica — salva le impostazioni in config.yml e le ricarica subito.",
                "Chiudi — salva e chiude la schermata delle impostazioni."});
    }

    /**
     * Two-step lookup: the key picks a row of five translations, then the language code picks one
     * value. Example: gui("fr", "button.close") returns "Fermer"; gui("en", "button.close") finds
     * the row but no en slot and returns null; gui("fr", "button.closed") finds no row and returns
     * null. Both arguments are matched exactly, and case matters.
     */
    public static String gui(String lang, String key) {
        // An unknown key, or a null one, gives no row; HashMap accepts a null key on get and
        // returns null instead of throwing.
        Map<String, String> m = ALL.get(key);
        if (m == null) return null;
        // Any code other than the five written by add misses here, upper-case forms such as "DE"
        // included.
        String v = m.get(lang);
        // An empty stored value counts as missing, so a caller never receives an empty string from
        // this method.
        return (v == null || v.isEmpty()) ? null : v;
    }

    /**
     * Checks only the code string, not the tables. It is true for exactly the five literal codes
     * used by add and addHelp, and false for null, since each equals call is made on a literal,
     * and for any change in case or an added region suffix, such as "pt-BR".
     */
    public static boolean isExtra(String lang) {
        return "es".equals(lang) || "de".equals(lang) || "fr".equals(lang)
                || "pt".equals(lang) || "it".equals(lang);
    }

    /**
     * The full help for a language, or null when there are no help pages
     * for it. Each page is { title, then one entry per line }.
     */
    public static List<String[]> help(String lang) {
        // Returns the list addHelp stored, with pages in argument order. For example,
        // help("it").get(0)[0] is "Generale" and help("it").get(0)[1] is the first entry of that
        // page. A code with no addHelp call, null included, gives null.
        return HELP.get(lang);
    }

    /**
     * The varargs collect the page arrays from the call into one array, and each page keeps index
     * 0 as its title. The page arrays are kept as passed, so the list holds the same array objects
     * the static block created.
     */
    private static void addHelp(String lang, String[]... pages) {
        // A new ArrayList per language keeps the pages in argument order, which is what makes
        // index-based page access through help predictable.
        List<String[]> list = new ArrayList<>();
        // Pages of any length are accepted, a title-only array included, because nothing checks
        // how many entries follow the title.
        for (String[] p : pages) list.add(p);
        // put replaces any earlier list for the same code, so a second addHelp call for one
        // language would discard the first set entirely.
        HELP.put(lang, list);
    }
}
