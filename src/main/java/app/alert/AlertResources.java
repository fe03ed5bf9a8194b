/*
 * Groups integer constants into three public arrays of four, five and one values.
 */
package app.alert;

public abstract class AlertResources {
    public static final int[] FIRST_GROUP = {2130903352, 2130903353, 2130903355, 2130903358};
    public static final int[] SECOND_GROUP = {2130903354, 2130903356, 2130903359, 2130903360, 2130903361};
    public static final int[] THIRD_GROUP = {2130903357};
}
