/*
 * Translates server message strings into Russian for the client settings code. network first tries
 * an exact whole-string lookup in a switch. If nothing matches, it tries a series of prefix and
 * suffix patterns that carry a variable part, such as a player name or a number of seconds. Any
 * string that still matches nothing comes back unchanged. text builds on that contract: an
 * unchanged result means "no Russian form", so it falls back to the English string it was given.
 * Both methods are static and keep no state, so they can be called in any order.
 */
package com.syvatro.newphone.client.settings;

/**
 * Maps Turkish server messages to Russian text and handles messages that follow a pattern.
 */
final class PhoneRussianTranslations {

    /**
     * Settings text: the Russian form of the Turkish source where the table below has it,
     * otherwise the English text.
     */
    static String text(String turkish, String english) {
        // Unchanged output from network is the only sign that no translation exists, so the
        // comparison below depends on network returning its argument itself when nothing matches.
        String translated = network(turkish);
        // Example: for a source string that appears in neither the switch nor any pattern, network
        // returns it as is, equals is true, and the English text is returned. A null source gives
        // "" from network, "".equals(null) is false, and so "" is returned rather than the English
        // text. A blank source comes back unchanged, so the English text is used.
        return translated.equals(turkish) ? english : translated;
    }

    /**
     * Turns one message into Russian in two stages, an exact match and then patterns, and returns
     * the input itself when neither stage applies. Callers such as text rely on that identity to
     * detect a miss.
     */
    static String network(String text) {
        // The guard runs before the switch because a switch on a null String throws
        // NullPointerException. Null becomes "", and an empty or whitespace-only string is
        // returned unchanged without any lookup.
        if (text == null || text.isBlank()) return text == null ? "" : text;
        // The switch compares whole strings with equals, so a match needs the exact characters,
        // trailing punctuation included. A message with an extra space or different casing falls
        // through to the default and then to the pattern checks.
        String exact = switch (text) {
            case "Yeni ki\u015fi iste\u011fi." -> "\u041D\u043E\u0432\u044B\u0439 \u0437\u0430\u043F\u0440\u043E\u0441 \u0432 \u043A\u043E\u043D\u0442\u0430\u043A\u0442\u044B.";
            case "Ki\u015fi iste\u011fin kabul edildi." -> "\u0412\u0430\u0448 \u0437\u0430\u043F\u0440\u043E\u0441 \u0432 \u043A\u043E\u043D\u0442\u0430\u043A\u0442\u044B \u043F\u0440\u0438\u043D\u044F\u0442.";
            case "\u0130stek g\u00F6nderildi." -> "\u0417\u0430\u043F\u0440\u043E\u0441 \u043E\u0442\u043F\u0440\u0430\u0432\u043B\u0435\u043D.";
            case "\u0130stek bulunamad\u0131." -> "\u0417\u0430\u043F\u0440\u043E\u0441 \u043D\u0435 \u043D\u0430\u0439\u0434\u0435\u043D.";
            case "\u0130stek reddedildi." -> "Запрос отклонён.";
            case "\u0130stek iptal edildi." -> "\u0417\u0430\u043F\u0440\u043E\u0441 \u043E\u0442\u043C\u0435\u043D\u0451\u043D.";
            case "Ki\u015fi eklendi." -> "\u041A\u043E\u043D\u0442\u0430\u043A\u0442 \u0434\u043E\u0431\u0430\u0432\u043B\u0435\u043D.";
            case "Ge\u00E7ersiz ki\u015fi." -> "\u041D\u0435\u0434\u043E\u043F\u0443\u0441\u0442\u0438\u043C\u044B\u0439 \u043A\u043E\u043D\u0442\u0430\u043A\u0442.";
            case "Ki\u015fi kald\u0131r\u0131ld\u0131." -> "\u041A\u043E\u043D\u0442\u0430\u043A\u0442 \u0443\u0434\u0430\u043B\u0451\u043D.";
            case "Bu ki\u015fi zaten ki\u015filerinde." -> "\u042D\u0442\u043E\u0442 \u043F\u043E\u043B\u044C\u0437\u043E\u0432\u0430\u0442\u0435\u043B\u044C \u0443\u0436\u0435 \u0435\u0441\u0442\u044C \u0432 \u0432\u0430\u0448\u0438\u0445 \u043A\u043E\u043D\u0442\u0430\u043A\u0442\u0430\u0445.";
            case "Bu ki\u015fiye zaten bekleyen bir iste\u011Fin var." -> "\u0423 \u0432\u0430\u0441 \u0443\u0436\u0435 \u0435\u0441\u0442\u044C \u043E\u0436\u0438\u0434\u0430\u044E\u0449\u0438\u0439 \u0437\u0430\u043F\u0440\u043E\u0441 \u044D\u0442\u043E\u043C\u0443 \u043F\u043E\u043B\u044C\u0437\u043E\u0432\u0430\u0442\u0435\u043B\u044E.";
            case "Ki\u015fi engellendi." -> "\u041A\u043E\u043D\u0442\u0430\u043A\u0442 \u0437\u0430\u0431\u043B\u043E\u043A\u0438\u0440\u043E\u0432\u0430\u043D.";
            case "Bu ki\u015Fiyle ileti\u015Fim engellendi." -> "\u041E\u0431\u0449\u0435\u043D\u0438\u0435 \u0441 \u044D\u0442\u0438\u043C \u043F\u043E\u043B\u044C\u0437\u043E\u0432\u0430\u0442\u0435\u043B\u0435\u043C \u0437\u0430\u0431\u043B\u043E\u043A\u0438\u0440\u043E\u0432\u0430\u043D\u043E.";
            case "Engel kald\u0131r\u0131ld\u0131." -> "\u0411\u043B\u043E\u043A\u0438\u0440\u043E\u0432\u043A\u0430 \u0441\u043D\u044F\u0442\u0430.";
            case "Lumi g\u00F6nderisi payla\u015F\u0131lamad\u0131." -> "Не удалось поделиться публикацией Lumi.";
            case "Lumi g\u00F6nderisi payla\u015F\u0131ld\u0131." -> "\u041F\u0443\u0431\u043B\u0438\u043A\u0430\u0446\u0438\u044F Lumi \u043E\u043F\u0443\u0431\u043B\u0438\u043A\u043E\u0432\u0430\u043D\u0430.";
            case "G\u00F6nderi bo\u015F olamaz." -> "\u041F\u0443\u0431\u043B\u0438\u043A\u0430\u0446\u0438\u044F \u043D\u0435 \u043C\u043E\u0436\u0435\u0442 \u0431\u044B\u0442\u044C \u043F\u0443\u0441\u0442\u043E\u0439.";
            case "G\u00F6nderi g\u00F6rseli \u00E7ok b\u00FCy\u00FCk." -> "\u0418\u0437\u043E\u0431\u0440\u0430\u0436\u0435\u043D\u0438\u0435 \u043F\u0443\u0431\u043B\u0438\u043A\u0430\u0446\u0438\u0438 \u0441\u043B\u0438\u0448\u043A\u043E\u043C \u0431\u043E\u043B\u044C\u0448\u043E\u0435.";
            case "Lumi g\u00F6nderisi i\u00E7in foto\u011Fraf gerekli." -> "\u0414\u043B\u044F \u043F\u0443\u0431\u043B\u0438\u043A\u0430\u0446\u0438\u0438 Lumi \u0442\u0440\u0435\u0431\u0443\u0435\u0442\u0441\u044F \u0444\u043E\u0442\u043E.";
            case "Story payla\u015F\u0131ld\u0131." -> "\u0418\u0441\u0442\u043E\u0440\u0438\u044F \u043E\u043F\u0443\u0431\u043B\u0438\u043A\u043E\u0432\u0430\u043D\u0430.";
            case "Story i\u00E7in foto\u011Fraf gerekli." -> "\u0414\u043B\u044F \u0438\u0441\u0442\u043E\u0440\u0438\u0438 \u0442\u0440\u0435\u0431\u0443\u0435\u0442\u0441\u044F \u0444\u043E\u0442\u043E.";
            case "Lumi g\u00F6nderisi silindi." -> "\u041F\u0443\u0431\u043B\u0438\u043A\u0430\u0446\u0438\u044F Lumi \u0443\u0434\u0430\u043B\u0435\u043D\u0430.";
            case "Yaln\u0131zca kendi Lumi g\u00F6nderini silebilirsin." -> "\u041C\u043E\u0436\u043D\u043E \u0443\u0434\u0430\u043B\u0438\u0442\u044C \u0442\u043E\u043B\u044C\u043A\u043E \u0441\u0432\u043E\u044E \u043F\u0443\u0431\u043B\u0438\u043A\u0430\u0446\u0438\u044E Lumi.";
            case "X g\u00F6nderisi payla\u015F\u0131ld\u0131." -> "\u041F\u0443\u0431\u043B\u0438\u043A\u0430\u0446\u0438\u044F X \u043E\u043F\u0443\u0431\u043B\u0438\u043A\u043E\u0432\u0430\u043D\u0430.";
            case "X g\u00F6nderisi silindi." -> "\u041F\u0443\u0431\u043B\u0438\u043A\u0430\u0446\u0438\u044F X \u0443\u0434\u0430\u043B\u0435\u043D\u0430.";
            case "Yaln\u0131zca kendi X g\u00F6nderini silebilirsin." -> "\u041C\u043E\u0436\u043D\u043E \u0443\u0434\u0430\u043B\u0438\u0442\u044C \u0442\u043E\u043B\u044C\u043A\u043E \u0441\u0432\u043E\u044E \u043F\u0443\u0431\u043B\u0438\u043A\u0430\u0446\u0438\u044E X.";
            case "Minder mesaj\u0131 i\u00E7in aktif e\u015Fle\u015Fme gerekli." -> "\u0414\u043B\u044F \u0441\u043E\u043E\u0431\u0449\u0435\u043D\u0438\u044F \u0432 Minder \u0442\u0440\u0435\u0431\u0443\u0435\u0442\u0441\u044F \u0430\u043A\u0442\u0438\u0432\u043D\u043E\u0435 \u0441\u043E\u0432\u043F\u0430\u0434\u0435\u043D\u0438\u0435.";
            case "Bilinmeyen sosyal medya uygulamas\u0131." -> "\u041D\u0435\u0438\u0437\u0432\u0435\u0441\u0442\u043D\u043E\u0435 \u043F\u0440\u0438\u043B\u043E\u0436\u0435\u043D\u0438\u0435 \u0441\u043E\u0446\u0441\u0435\u0442\u0438.";
            case "Bu oyuncunun sosyal profili bulunamad\u0131." -> "\u0421\u043E\u0446\u0438\u0430\u043B\u044C\u043D\u044B\u0439 \u043F\u0440\u043E\u0444\u0438\u043B\u044C \u044D\u0442\u043E\u0433\u043E \u0438\u0433\u0440\u043E\u043A\u0430 \u043D\u0435 \u043D\u0430\u0439\u0434\u0435\u043D.";
            case "Bu oyuncuyla sosyal etkile\u015Fim engellendi." -> "\u0421\u043E\u0446\u0438\u0430\u043B\u044C\u043D\u043E\u0435 \u0432\u0437\u0430\u0438\u043C\u043E\u0434\u0435\u0439\u0441\u0442\u0432\u0438\u0435 \u0441 \u044D\u0442\u0438\u043C \u0438\u0433\u0440\u043E\u043A\u043E\u043C \u0437\u0430\u0431\u043B\u043E\u043A\u0438\u0440\u043E\u0432\u0430\u043D\u043E.";
            case "Bu oyuncu Minder'da kullan\u0131lam\u0131yor." -> "\u042D\u0442\u043E\u0442 \u0438\u0433\u0440\u043E\u043A \u043D\u0435\u0434\u043E\u0441\u0442\u0443\u043F\u0435\u043D \u0432 Minder.";
            case "Lumi'de mesajla\u015Fmak i\u00E7in iki hesab\u0131n da birbirini takip etmesi gerekir." -> "\u0427\u0442\u043E\u0431\u044B \u043F\u0435\u0440\u0435\u043F\u0438\u0441\u044B\u0432\u0430\u0442\u044C\u0441\u044F \u0432 Lumi, \u043E\u0431\u0430 \u0430\u043A\u043A\u0430\u0443\u043D\u0442\u0430 \u0434\u043E\u043B\u0436\u043D\u044B \u0431\u044B\u0442\u044C \u043F\u043E\u0434\u043F\u0438\u0441\u0430\u043D\u044B \u0434\u0440\u0443\u0433 \u043D\u0430 \u0434\u0440\u0443\u0433\u0430.";
            case "Lumi'de foto\u011Fraf i\u00E7in iki hesab\u0131n da birbirini takip etmesi gerekir." -> "\u0427\u0442\u043E\u0431\u044B \u0434\u0435\u043B\u0438\u0442\u044C\u0441\u044F \u0444\u043E\u0442\u043E \u0432 Lumi, \u043E\u0431\u0430 \u0430\u043A\u043A\u0430\u0443\u043D\u0442\u0430 \u0434\u043E\u043B\u0436\u043D\u044B \u0431\u044B\u0442\u044C \u043F\u043E\u0434\u043F\u0438\u0441\u0430\u043D\u044B \u0434\u0440\u0443\u0433 \u043D\u0430 \u0434\u0440\u0443\u0433\u0430.";
            case "BlockGram kullan\u0131c\u0131s\u0131" -> "Пользователь Lumi";
            case "Minecraft oyuncusu \u2022 X kullan\u0131c\u0131s\u0131" -> "Игрок Minecraft • пользователь X";
            case "Bu ki\u015Fiyle payla\u015F\u0131m engellendi." -> "Обмен с этим пользователем заблокирован.";
            case "Bu ki\u015Fiyle foto\u011Fraf payla\u015F\u0131m\u0131 engellendi." -> "Обмен фото с этим пользователем заблокирован.";
            case "Foto\u011Fraf verisi bulunamad\u0131." -> "Данные фото не найдены.";
            case "Foto\u011Fraf g\u00F6ndermek i\u00E7in ki\u015Fi ekli olmal\u0131." -> "Добавьте этого пользователя в контакты перед отправкой фото.";
            case "Foto\u011Fraf g\u00F6nderilemedi." -> "Не удалось отправить фото.";
            case "G\u00F6ndermek i\u00E7in ki\u015Fi ekli olmal\u0131." -> "Добавьте этого пользователя в контакты перед отправкой.";
            case "\u0130\u00E7erik g\u00F6nderilemedi." -> "Не удалось отправить содержимое.";
            case "Oyuncu veya telefon numaras\u0131 bulunamad\u0131." -> "Игрок или номер телефона не найден.";
            case "Mesaj g\u00F6nderilemedi." -> "Не удалось отправить сообщение.";
            case "Bu ki\u015Fiyle mesajla\u015Fma engellendi." -> "Переписка с этим пользователем заблокирована.";
            case "Mesaj g\u00F6ndermek i\u00E7in ki\u015Fi ekli olmal\u0131." -> "Добавьте этого пользователя в контакты перед отправкой сообщения.";
            case "Yaln\u0131z kendi mesaj\u0131n\u0131 silebilirsin." -> "Можно удалять только свои сообщения.";
            case "Aramak i\u00E7in ki\u015Fi veya Minder e\u015Fle\u015Fmesi olmal\u0131s\u0131n\u0131z." -> "Для звонка вы должны быть контактами или иметь совпадение в Minder.";
            case "Bu ki\u015Fiyle arama yap\u0131lam\u0131yor." -> "Нельзя позвонить этому пользователю.";
            case "Sesli arama i\u00E7in Simple Voice Chat gerekli." -> "Для голосовых звонков требуется Simple Voice Chat.";
            case "Bu oyuncu \u015Fu anda \u00E7evrimd\u0131\u015F\u0131." -> "Этот игрок сейчас не в сети.";
            case "Zaten devam eden bir araman var." -> "У вас уже есть активный звонок.";
            case "Bu oyuncu \u015Fu anda me\u015Fgul." -> "Этот игрок сейчас занят.";
            case "Telefon g\u00F6r\u00FC\u015Fmesi kesildi." -> "Телефонный звонок прерван.";
            case "Ge\u00E7ersiz telefon g\u00F6r\u00FC\u015Fmesi." -> "Недопустимый телефонный звонок.";
            case "Kabul edilecek bir arama yok." -> "Нет звонка, который можно принять.";
            case "Arama reddedildi." -> "Звонок отклонён.";
            case "Cevaps\u0131z arama." -> "Пропущенный звонок.";
            case "Aramaya 15 saniye i\u00E7inde cevap verilmedi." -> "На звонок не ответили в течение 15 секунд.";
            case "Arayan oyuncu art\u0131k \u00E7evrimi\u00E7i de\u011Fil." -> "Звонивший игрок больше не в сети.";
            case "G\u00F6r\u00FC\u015Fme ba\u015Flad\u0131." -> "Звонок начался.";
            case "Karşı taraf ayrıldığı için görüşme sona erdi." -> "Звонок завершён, потому что другой игрок вышел.";
            case "Simple Voice Chat bu oyuncuda y\u00FCkl\u00FC de\u011Fil." -> "У этого игрока не установлен Simple Voice Chat.";
            case "Simple Voice Chat y\u00FCkl\u00FC de\u011Fil veya sunucuda aktif de\u011Fil." -> "Simple Voice Chat не установлен или не активен на сервере.";
            case "Bu oyuncu Simple Voice Chat sunucusuna ba\u011Fl\u0131 de\u011Fil." -> "Этот игрок не подключён к серверу Simple Voice Chat.";
            case "Sesli arama ba\u015Flat\u0131lamad\u0131." -> "Не удалось начать голосовой звонок.";
            case "Bu oyuncunun Simple Voice Chat ba\u011Flant\u0131s\u0131 devre d\u0131\u015F\u0131." -> "Подключение Simple Voice Chat этого игрока отключено.";
            case "Oyunculardan biri zaten telefon g\u00F6r\u00FC\u015Fmesinde." -> "Один из игроков уже разговаривает по телефону.";
            case "İlk oyuncu zaten telefon görüşmesinde." -> "Первый игрок уже разговаривает по телефону.";
            case "İkinci oyuncu zaten telefon görüşmesinde." -> "Второй игрок уже разговаривает по телефону.";
            // The default yields the input object itself, so the check below can tell a miss from
            // a hit just by comparing with text.
            default -> text;
        };
        // A matched case always yields a different string from its key, so inequality here means
        // the exact table applied and the pattern checks are skipped.
        if (!exact.equals(text)) return exact;

        // This pattern needs both a fixed prefix and a fixed suffix. The part between them is
        // copied as is and is not checked to be a number.
        if (text.startsWith("Yeni bir g\u00F6nderi payla\u015Fmak i\u00E7in ") && text.endsWith(" saniye bekle.")) {
            // The seconds value is cut out as the substring from the end of the prefix to the
            // start of the suffix. Example: with "30" between them, the start index is the prefix
            // length and the end index is the total length minus the suffix length, which yields
            // "30".
            String seconds = text.substring("Yeni bir g\u00F6nderi payla\u015Fmak i\u00E7in ".length(), text.length() - " saniye bekle.".length());
            // The extracted value is placed inside a Russian sentence, so the number survives
            // unchanged. With "30" the result begins "Подождите 30 сек.".
            return "Подождите " + seconds + " сек. перед следующей публикацией.";
        }
        // Everything after the prefix, usually a name, is appended after the Russian lead-in. If
        // the text is exactly the prefix, an empty remainder is appended.
        if (text.startsWith("Yeni bir e\u015Fle\u015Fmen var: ")) {
            return "У вас новое совпадение: " + text.substring("Yeni bir e\u015Fle\u015Fmen var: ".length());
        }
        // This longer suffix must be tested before the shorter one on the next check, because it
        // also ends with that shorter suffix. Swapped, a video call message would be labelled as a
        // plain call, and part of the Turkish words would be left in the name.
        if (text.endsWith(" g\u00F6r\u00FCnt\u00FCl\u00FC aran\u0131yor...")) {
            // The name is the text before the suffix. It moves behind a Russian label and gets a
            // closing "..." so the waiting look of the message is kept.
            return "Видеовызов: " + text.substring(0, text.length() - " g\u00F6r\u00FCnt\u00FCl\u00FC aran\u0131yor...".length()) + "...";
        }
        // Only reached when the video-call suffix did not match. Here the name is also taken from
        // the start of the text.
        if (text.endsWith(" aran\u0131yor...")) {
            return "Вызов: " + text.substring(0, text.length() - " aran\u0131yor...".length()) + "...";
        }
        // The suffix is replaced and the leading name is kept in place, so the Russian sentence
        // starts with the caller's name as the source did.
        if (text.endsWith(" seni g\u00F6r\u00FCnt\u00FCl\u00FC ar\u0131yor.")) {
            return text.substring(0, text.length() - " seni g\u00F6r\u00FCnt\u00FCl\u00FC ar\u0131yor.".length()) + " звонит вам по видео.";
        }
        // Same handling as the video form above, with the plain-call Russian ending.
        if (text.endsWith(" seni ar\u0131yor.")) {
            return text.substring(0, text.length() - " seni ar\u0131yor.".length()) + " звонит вам.";
        }
        // The name is wrapped between a Russian prefix and a final period. With an empty name, for
        // example when the text is only the suffix, the result is the prefix followed by ".".
        if (text.endsWith(" aramay\u0131 reddetti.")) {
            return "Звонок отклонён: " + text.substring(0, text.length() - " aramay\u0131 reddetti.".length()) + ".";
        }
        // Same shape as the rejection case, with a different Russian prefix for a call that has
        // ended.
        if (text.endsWith(" g\u00F6r\u00FC\u015Fmeyi sonland\u0131rd\u0131.")) {
            return "Звонок завершён: " + text.substring(0, text.length() - " g\u00F6r\u00FC\u015Fmeyi sonland\u0131rd\u0131.".length()) + ".";
        }
        // These notification patterns have no trailing period, so a source string that ends with a
        // period will not match them and falls through unchanged.
        if (text.endsWith(" takip iste\u011Fi g\u00F6nderdi")) {
            // The name moves to the end after a Russian "from" phrase, unlike the later cases,
            // which keep it first.
            return "Запрос на подписку от " + text.substring(0, text.length() - " takip iste\u011Fi g\u00F6nderdi".length());
        }
        // From here on, each suffix case keeps the leading name and appends a Russian phrase after
        // a " • " separator. Only the fixed Turkish suffix is removed.
        if (text.endsWith(" takip iste\u011Fini kabul etti")) {
            return text.substring(0, text.length() - " takip iste\u011Fini kabul etti".length()) + " • Ваш запрос на подписку принят";
        }
        // The "shared" and "reshared" suffixes differ before their last word, so neither ends with
        // the other and their order does not change the result.
        if (text.endsWith(" g\u00F6nderini payla\u015Ft\u0131")) {
            return text.substring(0, text.length() - " g\u00F6nderini payla\u015Ft\u0131".length()) + " • Ваша публикация опубликована";
        }
        if (text.endsWith(" g\u00F6nderini yeniden payla\u015Ft\u0131")) {
            return text.substring(0, text.length() - " g\u00F6nderini yeniden payla\u015Ft\u0131".length()) + " • Репост вашей публикации";
        }
        // The "liked" suffixes in this and the last two checks each start with a different word,
        // so at most one of them can match a given string.
        if (text.endsWith(" g\u00F6nderini be\u011Fendi")) {
            return text.substring(0, text.length() - " g\u00F6nderini be\u011Fendi".length()) + " • Понравилась ваша публикация";
        }
        // Comment and reply notifications on a post are told apart by their full suffix text, not
        // just the final verb.
        if (text.endsWith(" g\u00F6nderine yorum yapt\u0131")) {
            return text.substring(0, text.length() - " g\u00F6nderine yorum yapt\u0131".length()) + " • Новый комментарий к вашей публикации";
        }
        if (text.endsWith(" g\u00F6nderine yan\u0131t verdi")) {
            return text.substring(0, text.length() - " g\u00F6nderine yan\u0131t verdi".length()) + " • Новый ответ на вашу публикацию";
        }
        // This differs from the post-reply suffix above only in its first word, so each message
        // still hits exactly one of the two branches.
        if (text.endsWith(" yorumuna yan\u0131t verdi")) {
            return text.substring(0, text.length() - " yorumuna yan\u0131t verdi".length()) + " • Новый ответ на ваш комментарий";
        }
        if (text.endsWith(" yorumunu be\u011Fendi")) {
            return text.substring(0, text.length() - " yorumunu be\u011Fendi".length()) + " • Понравился ваш комментарий";
        }
        // This is the last pattern. A message that matched none of the checks above goes on to the
        // final return.
        if (text.endsWith(" yan\u0131t\u0131n\u0131 be\u011Fendi")) {
            return text.substring(0, text.length() - " yan\u0131t\u0131n\u0131 be\u011Fendi".length()) + " • Понравился ваш ответ";
        }
        // Returning the same String object, not a copy, is what lets text detect a miss and use
        // its English fallback.
        return text;
    }
}
