package br.com.brarerio;

import java.util.Comparator;

/**
 * Ordena os scripts de atualização pelo número do nome, assim 2.sql vem antes de 10.sql.
 */
public class NumberComparator implements Comparator<String> {

    @Override
    public int compare(String first, String second) {
        String a = number(first), b = number(second);
        // sem zeros à esquerda, o número com mais dígitos é o maior
        if (a.length() != b.length())
            return a.length() - b.length();
        int result = a.compareTo(b);
        return result != 0 ? result : first.compareTo(second);
    }

    private static String number(String name) {
        int end = 0;
        while (end < name.length() && Character.isDigit(name.charAt(end)))
            end++;
        return name.substring(0, end).replaceFirst("^0+", "");
    }
}
