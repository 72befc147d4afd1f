package br.com.brarerio;

public class QueryBuilder {

    /**
     * Resgata os tipo de dados dos campos java e retorna o seu correspondete em SQL
     *
     * @param columnType
     *            : tipo de dados java à ser convertido em SQL
     * @return String : tipo de dados SQL equivalente
     */
    public static String getColumnType(Class<?> columnType) {

        String type = null;

        switch (columnType.getName()) {
            case "java.lang.String":
            case "java.lang.Character":
            case "char":
                type = "TEXT";
                break;
            case "java.lang.Integer":
            case "java.lang.Boolean":
            case "java.lang.Long":
            case "int":
            case "long":
            case "boolean":
                type = "INTEGER";
                break;
            case "java.lang.Double":
            case "java.lang.Float":
            case "float":
            case "double":
                type = "FLOAT";
                break;
            case "java.lang.Byte":
            case "[B":
                type = "BLOB";
                break;
            case "java.util.Calendar":
            case "java.util.Date":
            case "java.sql.Date":
                type = "DATETIME";
                break;
            default:
                type = "TEXT";
        }

        return type;
    }
}
