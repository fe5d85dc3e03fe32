package com.draradex.solar.powerstationsystemlayout.bean

/** Whether a cell is an empty slot or holds a (placed) device. */
enum class PlaceholderFlag {
    BLANK, PLACEHOLDER
}

/** Whether a placed device is bound to a real device. */
enum class BindFlag {
    BIND, UNBIND
}

/** The kinds of panels the physical layout holds. */
enum class PanelType {
    COMPONENT_GROUP, INVERTER, MICRO_INVERTER
}

/**
 * How the components of a group are laid: VERTICAL upright, HORIZONTAL on their side.
 */
enum class InstallationDirection(val direction: String) {
    HORIZONTAL("HORIZONTAL"), VERTICAL("VERTICAL")
}
