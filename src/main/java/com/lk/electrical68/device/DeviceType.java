/*
 * Defines the electrical device types as enum constants, each fixing a category, a default cost, a
 * light level, an interaction kind, a port layout, a floor-only flag, named input and output
 * ports, and a bounding box. The constructor turns the port names into indexed PortDef records
 * with local positions. portPos proposes a position from the layout, and placePort overrides or
 * rescales it by constant name. Generator-type sources gain one extra switch port. Ports are
 * numbered inputs first, then outputs, then the optional switch port, and isInputPort,
 * isOutputPort, switchPort and isControlPort all depend on that numbering. Multiblock footprints
 * come from computeParts and are cached by parts(), while the predicate and tier helpers group
 * constants by name or category.
 */
package com.lk.electrical68.device;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.world.phys.Vec3;

/**
 * Constants are declared with the arguments (category, default cost, light level, kind, layout,
 * floor-only, inputs, outputs, shape). The shape is a min corner followed by a max corner, in the
 * same 0–16 units that the port positions use.
 */
public enum DeviceType {

    /**
     * Sources such as this one pass ins() with no names, which gives a zero-length array rather
     * than null. Its single "Power Out" port therefore gets index 0. Because this name does not
     * contain "GENERATOR", it gets no switch port.
     */
    SOLAR_PANEL(Cat.SOURCE, 0, 0, Kind.DEVICE, Layout.BOX, true, 
            ins(), outs("Power Out"), box(0, 0, 0, 16, 7, 16)),
    LARGE_SOLAR_PANEL(Cat.SOURCE, 0, 0, Kind.DEVICE, Layout.BOX, true, 
            ins(), outs("Power Out"), box(0, 0, 0, 16, 8, 16)),
    WIND_TURBINE(Cat.SOURCE, 0, 0, Kind.DEVICE, Layout.BOX, true, 
            ins(), outs("Power Out"), box(4, 0, 4, 12, 16, 12)),
    MEDIUM_WIND_TURBINE(Cat.SOURCE, 0, 0, Kind.DEVICE, Layout.BOX, true, 
            ins(), outs("Power Out"), box(2, 0, 2, 14, 16, 14)),
    LARGE_WIND_TURBINE(Cat.SOURCE, 0, 0, Kind.DEVICE, Layout.BOX, true, 
            ins(), outs("Power Out"), box(1, 0, 1, 15, 16, 15)),
    /**
     * SLOT kind, and a switchable source. It has no inputs, so "Power Out" is port 0 and the
     * "Generator Switch" port is index 1. switchPortPos derives that port's position from this
     * box: maxX 15 gives 13.5, y is min(3, 12-0.5) = 3, and maxZ 14 gives 13.5.
     */
    SMALL_GENERATOR(Cat.SOURCE, 0, 0, Kind.SLOT, Layout.BOX, true, 
            ins(), outs("Power Out"), box(1, 0, 2, 15, 12, 14)),
    MEDIUM_GENERATOR(Cat.SOURCE, 0, 0, Kind.SLOT, Layout.BOX, true, 
            ins(), outs("Power Out"), box(1, 0, 1, 16, 14, 15)),
    LARGE_GENERATOR(Cat.SOURCE, 0, 0, Kind.SLOT, Layout.BOX, true, 
            ins(), outs("Power Out"), box(0, 0, 1, 16, 16, 15)),
    SMALL_OIL_GENERATOR(Cat.SOURCE, 0, 0, Kind.DEVICE, Layout.BOX, true, 
            ins("Crude In"), outs("Power Out"), box(1, 0, 2, 15, 12, 14)),
    MEDIUM_OIL_GENERATOR(Cat.SOURCE, 0, 0, Kind.DEVICE, Layout.BOX, true, 
            ins("Crude In"), outs("Power Out"), box(1, 0, 1, 16, 14, 15)),
    LARGE_OIL_GENERATOR(Cat.SOURCE, 0, 0, Kind.DEVICE, Layout.BOX, true, 
            ins("Crude In"), outs("Power Out"), box(0, 0, 1, 16, 16, 15)),
    SMALL_GAS_GENERATOR(Cat.SOURCE, 0, 0, Kind.DEVICE, Layout.BOX, true, 
            ins("Gasoline In"), outs("Power Out"), box(1, 0, 2, 15, 12, 14)),
    MEDIUM_GAS_GENERATOR(Cat.SOURCE, 0, 0, Kind.DEVICE, Layout.BOX, true, 
            ins("Gasoline In"), outs("Power Out"), box(1, 0, 1, 16, 14, 15)),
    LARGE_GAS_GENERATOR(Cat.SOURCE, 0, 0, Kind.DEVICE, Layout.BOX, true, 
            ins("Gasoline In"), outs("Power Out"), box(0, 0, 1, 16, 16, 15)),
    BICYCLE_GENERATOR(Cat.SOURCE, 0, 0, Kind.DEVICE, Layout.BOX, true, 
            ins(), outs("Power Out"), box(3, 0, 1, 13, 14, 15)),
    /**
     * Contains "GENERATOR" and is a SOURCE, so it also gains a switch port even though it is not
     * floor-only.
     */
    TEST_GENERATOR(Cat.SOURCE, 0, 0, Kind.DEVICE, Layout.BOX, false, 
            ins(), outs("Power Out"), box(2, 0, 2, 14, 8, 14)),
    SMALL_BATTERY(Cat.STORAGE, 0, 0, Kind.DEVICE, Layout.BOX, false, 
            ins("Power In"), outs("Power Out"), box(3, 0, 2, 13, 8, 14)),
    MEDIUM_BATTERY(Cat.STORAGE, 0, 0, Kind.DEVICE, Layout.BOX, false, 
            ins("Power In"), outs("Power Out"), box(2, 0, 2, 14, 11, 14)),
    LARGE_BATTERY(Cat.STORAGE, 0, 0, Kind.DEVICE, Layout.BOX, true, 
            ins("Power In"), outs("Power Out"), box(1, 0, 2, 15, 15, 14)),
    ELECTRICAL_SWITCH(Cat.ROUTING, 1, 0, Kind.DEVICE, Layout.BOX, false, 
            ins("Power In"), outs("Power Out"), box(3, 0, 2, 13, 5, 14)),
    LIGHT_SWITCH(Cat.ROUTING, 1, 0, Kind.DEVICE, Layout.BOX, false, 
            ins("Power In"), outs("Power Out"), box(5, 0, 3, 11, 2, 13)),
    TOGGLE_LIGHT_SWITCH(Cat.ROUTING, 1, 0, Kind.DEVICE, Layout.BOX, false, 
            ins("Power In"), outs("Power Out"), box(5, 0, 3, 11, 2, 13)),
    /**
     * Three outputs are laid out by spread(3) at 4, 8 and 12 along the output edge. The single
     * input sits at spread(1) = 8 on the opposite edge.
     */
    SPLITTER(Cat.ROUTING, 1, 0, Kind.DEVICE, Layout.BOX, false, 
            ins("Power In"), outs("Out 1", "Out 2", "Out 3"), box(2, 0, 2, 14, 5, 14)),
    ADVANCED_SPLITTER(Cat.ROUTING, 1, 0, Kind.DEVICE, Layout.BOX, false, 
            ins("Power In"), outs("Out 1", "Out 2", "Out 3"), box(2, 0, 2, 14, 6, 14)),
    /**
     * Eight outputs fall through to the default branch of spread. Each gets 1.25 + i*13.5/7, so
     * the positions run from 1.25 to 14.75 in steps of about 1.93.
     */
    BREAKER(Cat.ROUTING, 1, 0, Kind.DEVICE, Layout.BOX, false, 
            ins("Power In"),
            outs("Out 1", "Out 2", "Out 3", "Out 4", "Out 5", "Out 6", "Out 7", "Out 8"),
            box(0, 0, 3, 16, 6, 13)),
    BRANCH(Cat.ROUTING, 1, 0, Kind.DEVICE, Layout.BOX, false, 
            ins("Power In"), outs("Branch Out", "Power Out"), box(2, 0, 2, 14, 5, 14)),
    /**
     * Two inputs are placed by spread(2) at 5 and 11, which puts "Power Out" at index 2.
     */
    ROOT_COMBINER(Cat.ROUTING, 0, 0, Kind.DEVICE, Layout.BOX, false, 
            ins("In A", "In B"), outs("Power Out"), box(2, 0, 2, 14, 5, 14)),
    BLOCKER(Cat.ROUTING, 1, 0, Kind.DEVICE, Layout.BOX, false, 
            ins("Power In", "Block"), outs("Power Out"), box(2, 0, 2, 14, 5, 14)),
    PUSH_BUTTON(Cat.ROUTING, 1, 0, Kind.DEVICE, Layout.BOX, false, 
            ins("Power In"), outs("Power Out"), box(3, 0, 2, 13, 5, 14)),
    REDSTONE_RELAY(Cat.ROUTING, 1, 0, Kind.DEVICE, Layout.BOX, false, 
            ins("Power In"), outs("Power Out"), box(2, 0, 2, 14, 6, 14)),

    AND_GATE(Cat.LOGIC, 1, 0, Kind.DEVICE, Layout.BOX, false, 
            ins("In A", "In B"), outs("Output"), box(2, 0, 2, 14, 5, 14)),
    OR_GATE(Cat.LOGIC, 1, 0, Kind.DEVICE, Layout.BOX, false, 
            ins("In A", "In B"), outs("Output"), box(2, 0, 2, 14, 5, 14)),
    XOR_GATE(Cat.LOGIC, 1, 0, Kind.DEVICE, Layout.BOX, false, 
            ins("In A", "In B"), outs("Output"), box(2, 0, 2, 14, 5, 14)),
    /**
     * Four inputs use the fixed spread(4) positions 3.5, 6.5, 9.5 and 12.5. The two outputs become
     * indices 4 and 5.
     */
    MEMORY_CELL(Cat.LOGIC, 1, 0, Kind.DEVICE, Layout.BOX, false, 
            ins("Power In", "Set", "Reset", "Toggle"), outs("Output", "Inverted"), box(2, 0, 2, 14, 5, 14)),
    TIMER(Cat.LOGIC, 1, 0, Kind.DEVICE, Layout.BOX, false, 
            ins("Power In", "Toggle"), outs("Power Out"), box(2, 0, 2, 14, 5, 14)),
    COUNTER(Cat.LOGIC, 1, 0, Kind.DEVICE, Layout.BOX, false, 
            ins("Power In", "Increment", "Decrement", "Clear"), outs("Power Out"), box(2, 0, 2, 14, 5, 14)),
    RAND_SWITCH(Cat.LOGIC, 1, 0, Kind.DEVICE, Layout.BOX, false, 
            ins("Power In", "Roll"), outs("Power Out"), box(2, 0, 2, 14, 5, 14)),
    PRESSURE_PAD(Cat.SENSOR, 1, 0, Kind.DEVICE, Layout.BOX, false, 
            ins("Power In"), outs("Power Out"), box(1, 0, 2, 15, 2, 14)),
    HBHF_SENSOR(Cat.SENSOR, 1, 0, Kind.DEVICE, Layout.BOX, false, 
            ins("Power In"), outs("Power Out"), box(3, 0, 2, 13, 6, 14)),
    SEISMIC_SENSOR(Cat.SENSOR, 1, 0, Kind.DEVICE, Layout.BOX, false, 
            ins("Power In"), outs("Power Out"), box(3, 0, 2, 13, 6, 14)),
    RF_BROADCASTER(Cat.SENSOR, 1, 0, Kind.DEVICE, Layout.BOX, false, 
            ins("Power In"), outs("Power Out"), box(3, 0, 2, 13, 6, 14)),
    RF_RECEIVER(Cat.SENSOR, 1, 0, Kind.DEVICE, Layout.BOX, false, 
            ins("Power In"), outs("Power Out"), box(3, 0, 2, 13, 6, 14)),
    NIGHT_SWITCH(Cat.SENSOR, 1, 0, Kind.DEVICE, Layout.BOX, false, 
            ins("Power In"), outs("Power Out"), box(2, 0, 2, 14, 5, 14)),
    DOOR_CONTROLLER(Cat.SENSOR, 1, 0, Kind.DEVICE, Layout.BOX, false, 
            ins("Power In"), outs("Power Out"), box(3, 0, 2, 13, 5, 14)),

    /**
     * The second argument is the default cost and the third is the light level. LIGHT layout
     * ignores port counts and puts the input at (2, 0.75, 8) and the output at (14, 0.75, 8).
     */
    CAGE_LAMP(Cat.LIGHT, 1, 12, Kind.DEVICE, Layout.LIGHT, false, 
            ins("Power In"), outs("Power Out"), box(3, 0, 3, 13, 9, 13)),
    FLUORESCENT_TUBE(Cat.LIGHT, 2, 15, Kind.DEVICE, Layout.LIGHT, false, 
            ins("Power In"), outs("Power Out"), box(1, 0, 4, 15, 4, 12)),
    FLOODLIGHT(Cat.LIGHT, 6, 15, Kind.DEVICE, Layout.LIGHT, false, 
            ins("Power In"), outs("Power Out"), box(2, 0, 2, 14, 11, 14)),
    WORK_LIGHT(Cat.LIGHT, 3, 15, Kind.DEVICE, Layout.LIGHT, true, 
            ins("Power In"), outs("Power Out"), box(3, 0, 3, 13, 16, 13)),
    SODIUM_STREET_LAMP(Cat.LIGHT, 3, 15, Kind.DEVICE, Layout.LIGHT, true, 
            ins("Power In"), outs("Power Out"), box(5, 0, 5, 11, 16, 11)),
    EXIT_SIGN(Cat.LIGHT, 1, 8, Kind.DEVICE, Layout.LIGHT, false, 
            ins("Power In"), outs("Power Out"), box(1, 0, 3, 15, 3, 13)),
    EMERGENCY_LIGHT(Cat.LIGHT, 1, 13, Kind.DEVICE, Layout.LIGHT, false, 
            ins("Power In"), outs("Power Out"), box(2, 0, 3, 14, 7, 13)),
    ALARM_LIGHT(Cat.LIGHT, 2, 12, Kind.DEVICE, Layout.LIGHT, false, 
            ins("Power In"), outs("Power Out"), box(3, 0, 3, 13, 9, 13)),
    GROW_LIGHT(Cat.LIGHT, 5, 12, Kind.DEVICE, Layout.LIGHT, false, 
            ins("Power In"), outs("Power Out"), box(1, 0, 3, 15, 3, 13)),
    PENDANT_LAMP(Cat.LIGHT, 2, 14, Kind.DEVICE, Layout.LIGHT, false, 
            ins("Power In"), outs("Power Out"), box(3, 0, 3, 13, 14, 13)),
    WALL_SCONCE(Cat.LIGHT, 1, 12, Kind.DEVICE, Layout.LIGHT, false, 
            ins("Power In"), outs("Power Out"), box(3, 0, 3, 13, 8, 13)),
    DESK_LAMP(Cat.LIGHT, 1, 11, Kind.DEVICE, Layout.LIGHT, false, 
            ins("Power In"), outs("Power Out"), box(3, 0, 3, 13, 12, 13)),
    TABLE_LAMP(Cat.LIGHT, 1, 12, Kind.DEVICE, Layout.LIGHT, false, 
            ins("Power In"), outs("Power Out"), box(3, 0, 3, 13, 14, 13)),
    DOME_CEILING_LIGHT(Cat.LIGHT, 2, 15, Kind.DEVICE, Layout.LIGHT, false, 
            ins("Power In"), outs("Power Out"), box(2, 0, 2, 14, 5, 14)),
    SPOTLIGHT(Cat.LIGHT, 3, 15, Kind.DEVICE, Layout.LIGHT, false, 
            ins("Power In"), outs("Power Out"), box(3, 0, 3, 13, 9, 13)),
    ELECTRIC_LANTERN(Cat.LIGHT, 1, 13, Kind.DEVICE, Layout.LIGHT, false, 
            ins("Power In"), outs("Power Out"), box(4, 0, 4, 12, 11, 12)),
    CAGED_WALL_LIGHT(Cat.LIGHT, 2, 13, Kind.DEVICE, Layout.LIGHT, false, 
            ins("Power In"), outs("Power Out"), box(3, 0, 3, 13, 7, 13)),
    CHANDELIER(Cat.LIGHT, 4, 15, Kind.DEVICE, Layout.LIGHT, false, 
            ins("Power In"), outs("Power Out"), box(1, 0, 1, 15, 14, 15)),
    OPEN_SIGN(Cat.LIGHT, 2, 10, Kind.DEVICE, Layout.LIGHT, false, 
            ins("Power In"), outs("Power Out"), box(1, 0, 4, 15, 3, 12)),
    SHOP_SIGN(Cat.LIGHT, 2, 10, Kind.DEVICE, Layout.LIGHT, false, 
            ins("Power In"), outs("Power Out"), box(1, 0, 4, 15, 3, 12)),
    RUST_CEILING_LIGHT(Cat.LIGHT, 2, 14, Kind.DEVICE, Layout.LIGHT, false, 
            ins("Power In"), outs("Power Out"), box(3, 0, 3, 13, 9, 13)),
    RUST_SIMPLE_LIGHT(Cat.LIGHT, 1, 12, Kind.DEVICE, Layout.LIGHT, false, 
            ins("Power In"), outs("Power Out"), box(4, 0, 4, 12, 7, 12)),
    OFFICE_PANEL_LIGHT(Cat.LIGHT, 2, 15, Kind.DEVICE, Layout.LIGHT, false, 
            ins("Power In"), outs("Power Out"), box(0, 0, 0, 16, 2, 16)),
    HIGH_BAY_LIGHT(Cat.LIGHT, 4, 15, Kind.DEVICE, Layout.LIGHT, false, 
            ins("Power In"), outs("Power Out"), box(1, 0, 1, 15, 12, 15)),
    RECESSED_DOWNLIGHT(Cat.LIGHT, 1, 13, Kind.DEVICE, Layout.LIGHT, false, 
            ins("Power In"), outs("Power Out"), box(3, 0, 3, 13, 2, 13)),
    TRACK_LIGHT(Cat.LIGHT, 2, 13, Kind.DEVICE, Layout.LIGHT, false, 
            ins("Power In"), outs("Power Out"), box(1, 0, 6, 15, 7, 10)),
    FLOOR_LAMP(Cat.LIGHT, 2, 14, Kind.DEVICE, Layout.LIGHT, true, 
            ins("Power In"), outs("Power Out"), box(4, 0, 4, 12, 16, 12)),
    BEDSIDE_LAMP(Cat.LIGHT, 1, 11, Kind.DEVICE, Layout.LIGHT, false, 
            ins("Power In"), outs("Power Out"), box(5, 0, 5, 11, 10, 11)),
    GLOBE_PENDANT(Cat.LIGHT, 2, 14, Kind.DEVICE, Layout.LIGHT, false, 
            ins("Power In"), outs("Power Out"), box(4, 0, 4, 12, 14, 12)),
    VANITY_LIGHT(Cat.LIGHT, 2, 13, Kind.DEVICE, Layout.LIGHT, false, 
            ins("Power In"), outs("Power Out"), box(1, 0, 6, 15, 6, 10)),
    PORCH_LIGHT(Cat.LIGHT, 1, 12, Kind.DEVICE, Layout.LIGHT, false, 
            ins("Power In"), outs("Power Out"), box(5, 0, 3, 11, 9, 14)),
    LED_STRIP(Cat.LIGHT, 1, 10, Kind.DEVICE, Layout.LIGHT, false, 
            ins("Power In"), outs("Power Out"), box(0, 0, 6, 16, 1, 10)),
    NIGHT_LIGHT(Cat.LIGHT, 1, 6, Kind.DEVICE, Layout.LIGHT, false, 
            ins("Power In"), outs("Power Out"), box(6, 0, 5, 10, 3, 11)),
    WALL_PACK(Cat.LIGHT, 2, 14, Kind.DEVICE, Layout.LIGHT, false, 
            ins("Power In"), outs("Power Out"), box(3, 0, 3, 13, 5, 13)),
    LINEAR_PENDANT(Cat.LIGHT, 3, 15, Kind.DEVICE, Layout.LIGHT, false, 
            ins("Power In"), outs("Power Out"), box(0, 0, 6, 16, 12, 10)),
    TROFFER_LIGHT(Cat.LIGHT, 3, 15, Kind.DEVICE, Layout.LIGHT, false, 
            ins("Power In"), outs("Power Out"), box(0, 0, 0, 16, 3, 16)),
    SHOP_LIGHT(Cat.LIGHT, 2, 15, Kind.DEVICE, Layout.LIGHT, false, 
            ins("Power In"), outs("Power Out"), box(0, 0, 5, 16, 9, 11)),
    BOLLARD_LIGHT(Cat.LIGHT, 1, 12, Kind.DEVICE, Layout.LIGHT, true, 
            ins("Power In"), outs("Power Out"), box(4, 0, 4, 12, 15, 12)),
    CEILING_FAN_LIGHT(Cat.LIGHT, 3, 14, Kind.DEVICE, Layout.LIGHT, false, 
            ins("Power In"), outs("Power Out"), box(1, 0, 1, 15, 10, 15)),
    FLUSH_MOUNT_LIGHT(Cat.LIGHT, 1, 14, Kind.DEVICE, Layout.LIGHT, false, 
            ins("Power In"), outs("Power Out"), box(3, 0, 3, 13, 5, 13)),
    LAVA_LAMP(Cat.LIGHT, 1, 8, Kind.DEVICE, Layout.LIGHT, false, 
            ins("Power In"), outs("Power Out"), box(5, 0, 5, 11, 13, 11)),
    STRING_LIGHTS(Cat.LIGHT, 1, 10, Kind.DEVICE, Layout.LIGHT, false, 
            ins("Power In"), outs("Power Out"), box(0, 0, 7, 16, 4, 9)),
    SWING_ARM_LAMP(Cat.LIGHT, 1, 12, Kind.DEVICE, Layout.LIGHT, false, 
            ins("Power In"), outs("Power Out"), box(5, 0, 4, 11, 12, 15)),
    /**
     * A MACHINE with a nonzero light value. Light level is set per constant and is independent of
     * the category.
     */
    TESLA_COIL(Cat.MACHINE, 8, 6, Kind.DEVICE, Layout.BOX, true, 
            ins("Power In"), outs("Power Out"), box(3, 0, 3, 13, 16, 13)),
    CHARGING_STATION(Cat.MACHINE, 10, 0, Kind.SLOT, Layout.BOX, false, 
            ins("Power In"), outs("Power Out"), box(1, 0, 2, 15, 10, 14)),
    HEAVY_CHARGING_STATION(Cat.MACHINE, 25, 0, Kind.SLOT, Layout.BOX, true, 
            ins("Power In"), outs("Power Out"), box(1, 0, 1, 15, 14, 15)),
    GRID_TERMINAL(Cat.MACHINE, 3, 4, Kind.TERMINAL, Layout.BOX, true, 
            ins("Power In"), outs("Power Out"), box(2, 0, 2, 14, 12, 14)),
    SECURITY_COMPUTER(Cat.MACHINE, 5, 4, Kind.TERMINAL, Layout.BOX, true, 
            ins("Power In"), outs("Power Out"), box(0, 0, 0, 16, 16, 16)),
    /**
     * This constant and the four PUMP_JACK variants below it share one box, but they differ in
     * cost, in the parts footprint, and (from PUMP_JACK_3 upward) in the port scale set by
     * scaleOf.
     */
    PUMP_JACK(Cat.MACHINE, 95, 0, Kind.DEVICE, Layout.BOX, true, 
            ins("Power In"), outs("Crude Out"), box(0, 0, 0, 16, 16, 16)),
    PUMP_JACK_2(Cat.MACHINE, 140, 0, Kind.DEVICE, Layout.BOX, true, 
            ins("Power In"), outs("Crude Out"), box(0, 0, 0, 16, 16, 16)),
    PUMP_JACK_3(Cat.MACHINE, 200, 0, Kind.DEVICE, Layout.BOX, true, 
            ins("Power In"), outs("Crude Out"), box(0, 0, 0, 16, 16, 16)),
    PUMP_JACK_4(Cat.MACHINE, 300, 0, Kind.DEVICE, Layout.BOX, true, 
            ins("Power In"), outs("Crude Out"), box(0, 0, 0, 16, 16, 16)),
    PUMP_JACK_5(Cat.MACHINE, 450, 0, Kind.DEVICE, Layout.BOX, true, 
            ins("Power In"), outs("Crude Out"), box(0, 0, 0, 16, 16, 16)),
    /**
     * Name-matched in placePort, so all three ports share one edge. spread(3) puts "Power In" at
     * 4, "Crude In" at 8 and "Gasoline Out" at 12, each at height 3 and depth 0.5.
     */
    OIL_REFINERY(Cat.MACHINE, 250, 0, Kind.DEVICE, Layout.BOX, true, 
            ins("Power In", "Crude In"), outs("Gasoline Out"), box(0, 0, 0, 16, 16, 16)),
    PLASTIC_REFINERY(Cat.MACHINE, 60, 0, Kind.DEVICE, Layout.BOX, true, 
            ins("Power In", "Crude In"), outs("Power Out"), box(0, 0, 0, 16, 16, 16)),
    FUEL_COMBINER(Cat.ROUTING, 0, 0, Kind.DEVICE, Layout.BOX, false, 
            ins("Fuel In A", "Fuel In B"), outs("Fuel Out"), box(2, 0, 2, 14, 6, 14)),
    SMALL_TANK(Cat.ROUTING, 0, 0, Kind.DEVICE, Layout.BOX, true, 
            ins("Fluid In"), outs("Fluid Out"), box(1, 0, 1, 15, 16, 15)),
    MEDIUM_TANK(Cat.ROUTING, 0, 0, Kind.DEVICE, Layout.BOX, true, 
            ins("Fluid In"), outs("Fluid Out"), box(0, 0, 0, 16, 16, 16)),
    LARGE_TANK(Cat.ROUTING, 0, 0, Kind.DEVICE, Layout.BOX, true, 
            ins("Fluid In"), outs("Fluid Out"), box(0, 0, 0, 16, 16, 16)),
    MASSIVE_TANK(Cat.ROUTING, 0, 0, Kind.DEVICE, Layout.BOX, true, 
            ins("Fluid In"), outs("Fluid Out"), box(0, 0, 0, 16, 16, 16)),
    SENTRY_MOUNT(Cat.MACHINE, 6, 0, Kind.DEVICE, Layout.BOX, true, 
            ins("Power In"), outs("Power Out"), box(0, 0, 0, 16, 16, 16)),
    RADIATOR(Cat.MACHINE, 12, 0, Kind.DEVICE, Layout.BOX, true, 
            ins("Power In"), outs("Power Out"), box(1, 0, 5, 15, 13, 11)),
    AIR_CONDITIONER(Cat.MACHINE, 20, 0, Kind.DEVICE, Layout.BOX, true, 
            ins("Power In"), outs("Power Out"), box(1, 0, 2, 15, 11, 14)),
    MOTION_SENSOR(Cat.SENSOR, 1, 0, Kind.DEVICE, Layout.BOX, false, 
            ins("Power In"), outs("Power Out"), box(4, 0, 4, 12, 5, 12)),
    LASER_SENSOR(Cat.SENSOR, 1, 0, Kind.DEVICE, Layout.BOX, false, 
            ins("Power In"), outs("Power Out"), box(4, 0, 4, 12, 6, 12)),
    /**
     * LIGHT category with BOX layout. Its ports follow spread positions rather than the fixed
     * light-layout positions, while isLight still reports true.
     */
    SEARCHLIGHT(Cat.LIGHT, 29, 15, Kind.DEVICE, Layout.BOX, true, 
            ins("Power In"), outs("Power Out"), box(1, 0, 1, 15, 10, 15)),
    /**
     * placePort overrides both port positions to a height of 59.5. That lies inside the topmost of
     * the three stacked parts at y offsets 1 to 3, which span 48 to 64 units.
     */
    POWER_POLE(Cat.ROUTING, 0, 0, Kind.DEVICE, Layout.BOX, true, 
            ins("Power In"), outs("Power Out"), box(6, 0, 6, 10, 16, 10)),
    TRANSFORMER(Cat.ROUTING, 0, 0, Kind.DEVICE, Layout.BOX, true, 
            ins("Power In"), outs("Power Out"), box(2, 0, 2, 14, 14, 14)),
    FENCE_ENERGIZER(Cat.MACHINE, 10, 0, Kind.DEVICE, Layout.BOX, false, 
            ins("Power In"), outs("Power Out"), box(3, 0, 3, 13, 8, 13)),
    INDUSTRIAL_BATTERY(Cat.STORAGE, 0, 0, Kind.DEVICE, Layout.BOX, true, 
            ins("Power In"), outs("Power Out"), box(0, 0, 0, 16, 16, 16)),
    GRID_BATTERY(Cat.STORAGE, 0, 0, Kind.DEVICE, Layout.BOX, true, 
            ins("Power In"), outs("Power Out"), box(0, 0, 0, 16, 16, 16)),
    WATER_FILTER(Cat.MACHINE, 20, 0, Kind.DEVICE, Layout.BOX, true, 
            ins("Power In"), outs("Power Out"), box(2, 0, 3, 15, 16, 13)),
    SAFE_ZONE_GENERATOR(Cat.MACHINE, 500, 0, Kind.DEVICE, Layout.BOX, true, 
            ins("Power In"), outs("Power Out"), box(2, 0, 2, 14, 16, 14)),
    HAM_RADIO(Cat.MACHINE, 15, 0, Kind.DEVICE, Layout.BOX, true, 
            ins("Power In"), outs("Power Out"), box(1, 0, 3, 15, 8, 13)),
    MASSIVE_WIND_TURBINE(Cat.SOURCE, 0, 0, Kind.DEVICE, Layout.BOX, true, 
            ins(), outs("Power Out"), box(0, 0, 0, 16, 16, 16)),
    INDUSTRIAL_WIND_TURBINE(Cat.SOURCE, 0, 0, Kind.DEVICE, Layout.BOX, true, 
            ins(), outs("Power Out"), box(0, 0, 0, 16, 16, 16)),
    MASSIVE_SOLAR_PANEL(Cat.SOURCE, 0, 0, Kind.DEVICE, Layout.BOX, true, 
            ins(), outs("Power Out"), box(0, 0, 0, 16, 8, 16)),
    INDUSTRIAL_SOLAR_PANEL(Cat.SOURCE, 0, 0, Kind.DEVICE, Layout.BOX, true, 
            ins(), outs("Power Out"), box(0, 0, 0, 16, 8, 16)),
    /**
     * A MASSIVE_ generator. placePort lays its ports along one edge, and switchPortPos fixes its
     * switch port at (15.5, 7, 0.5) regardless of the box.
     */
    MASSIVE_GENERATOR(Cat.SOURCE, 0, 0, Kind.SLOT, Layout.BOX, true, 
            ins(), outs("Power Out"), box(0, 0, 0, 16, 16, 16)),
    INDUSTRIAL_GENERATOR(Cat.SOURCE, 0, 0, Kind.SLOT, Layout.BOX, true, 
            ins(), outs("Power Out"), box(0, 0, 0, 16, 16, 16)),
    MASSIVE_OIL_GENERATOR(Cat.SOURCE, 0, 0, Kind.DEVICE, Layout.BOX, true, 
            ins("Crude In"), outs("Power Out"), box(0, 0, 0, 16, 16, 16)),
    INDUSTRIAL_OIL_GENERATOR(Cat.SOURCE, 0, 0, Kind.DEVICE, Layout.BOX, true, 
            ins("Crude In"), outs("Power Out"), box(0, 0, 0, 16, 16, 16)),
    MASSIVE_GAS_GENERATOR(Cat.SOURCE, 0, 0, Kind.DEVICE, Layout.BOX, true, 
            ins("Gasoline In"), outs("Power Out"), box(0, 0, 0, 16, 16, 16)),
    INDUSTRIAL_GAS_GENERATOR(Cat.SOURCE, 0, 0, Kind.DEVICE, Layout.BOX, true, 
            ins("Gasoline In"), outs("Power Out"), box(0, 0, 0, 16, 16, 16)),
    HAND_CRANK_GENERATOR(Cat.SOURCE, 0, 0, Kind.DEVICE, Layout.BOX, true, 
            ins(), outs("Power Out"), box(3, 0, 4, 13, 10, 12)),
    WASTE_GENERATOR(Cat.SOURCE, 0, 0, Kind.SLOT, Layout.BOX, true, 
            ins(), outs("Power Out"), box(1, 0, 2, 15, 12, 14)),
    GROUND_SOLAR_PANEL(Cat.SOURCE, 0, 0, Kind.DEVICE, Layout.BOX, true, 
            ins(), outs("Power Out"), box(0, 0, 0, 16, 3, 16)),
    INDUSTRIAL_HEATER(Cat.MACHINE, 30, 0, Kind.DEVICE, Layout.BOX, true, 
            ins("Power In"), outs("Power Out"), box(0, 0, 3, 16, 14, 13)),
    INDUSTRIAL_AIR_CONDITIONER(Cat.MACHINE, 45, 0, Kind.DEVICE, Layout.BOX, true, 
            ins("Power In"), outs("Power Out"), box(0, 0, 1, 16, 14, 15)),
    /**
     * Excluded by name in switchable, so this source has only its "Power Out" port despite
     * containing "GENERATOR".
     */
    SOLAR_GENERATOR(Cat.SOURCE, 0, 0, Kind.DEVICE, Layout.BOX, true,
            ins(), outs("Power Out"), box(0, 0, 0, 16, 9, 16)),
    WIRE_EXTENDER(Cat.ROUTING, 0, 0, Kind.DEVICE, Layout.BOX, false,
            ins("Power In"), outs("Power Out"), box(5, 0, 5, 11, 4, 11)),
    /**
     * No inputs, so "Generators" is port 0. isControlPort treats it as a control port. It is
     * ROUTING rather than SOURCE, so it gets no switch port of its own.
     */
    GENERATOR_SWITCH(Cat.ROUTING, 0, 0, Kind.DEVICE, Layout.BOX, false,
            ins(), outs("Generators"), box(3, 0, 2, 13, 5, 14)),
    /**
     * "To Bed" is port 1, and isControlPort also reports it as a control port.
     */
    LIFE_SUPPORT(Cat.MACHINE, 23, 0, Kind.DEVICE, Layout.BOX, true,
            ins("Power In"), outs("To Bed"), box(2, 0, 3, 14, 16, 13)),

    BAMBOO_CUTTER(Cat.MACHINE, 15, 0, Kind.DEVICE, Layout.BOX, true, 
            ins("Power In"), outs("Power Out"), box(1, 0, 1, 15, 12, 15)),
    BAMBOO_CUTTER_1(Cat.MACHINE, 10, 0, Kind.DEVICE, Layout.BOX, true,
            ins("Power In"), outs("Power Out"), box(1, 0, 1, 15, 12, 15)),
    BAMBOO_CUTTER_6(Cat.MACHINE, 20, 0, Kind.DEVICE, Layout.BOX, true,
            ins("Power In"), outs("Power Out"), box(1, 0, 1, 15, 12, 15)),
    BAMBOO_CUTTER_9(Cat.MACHINE, 40, 0, Kind.DEVICE, Layout.BOX, true,
            ins("Power In"), outs("Power Out"), box(1, 0, 1, 15, 12, 15)),
    BAMBOO_CUTTER_12(Cat.MACHINE, 60, 0, Kind.DEVICE, Layout.BOX, true,
            ins("Power In"), outs("Power Out"), box(1, 0, 1, 15, 12, 15)),

    AUTO_PLANTER_1(Cat.MACHINE, 10, 0, Kind.DEVICE, Layout.BOX, true,
            ins("Power In"), outs("Power Out"), box(1, 0, 1, 15, 13, 15)),
    AUTO_PLANTER_3(Cat.MACHINE, 15, 0, Kind.DEVICE, Layout.BOX, true,
            ins("Power In"), outs("Power Out"), box(1, 0, 1, 15, 13, 15)),
    AUTO_PLANTER_6(Cat.MACHINE, 20, 0, Kind.DEVICE, Layout.BOX, true,
            ins("Power In"), outs("Power Out"), box(1, 0, 1, 15, 13, 15)),
    AUTO_PLANTER_9(Cat.MACHINE, 40, 0, Kind.DEVICE, Layout.BOX, true,
            ins("Power In"), outs("Power Out"), box(1, 0, 1, 15, 13, 15)),
    AUTO_PLANTER_12(Cat.MACHINE, 60, 0, Kind.DEVICE, Layout.BOX, true,
            ins("Power In"), outs("Power Out"), box(1, 0, 1, 15, 13, 15)),

    /**
     * outs() is empty, so this sifter has exactly one port, "Power In" at index 0. hasFluidOutput
     * is false for it.
     */
    ADVANCED_SIFTER(Cat.MACHINE, 95, 0, Kind.DEVICE, Layout.BOX, true,
            ins("Power In"), outs(), box(0, 0, 0, 16, 16, 16)),
    ADVANCED_SIFTER_2(Cat.MACHINE, 140, 0, Kind.DEVICE, Layout.BOX, true,
            ins("Power In"), outs(), box(0, 0, 0, 16, 16, 16)),
    ADVANCED_SIFTER_3(Cat.MACHINE, 200, 0, Kind.DEVICE, Layout.BOX, true,
            ins("Power In"), outs(), box(0, 0, 0, 16, 16, 16)),
    ADVANCED_SIFTER_4(Cat.MACHINE, 300, 0, Kind.DEVICE, Layout.BOX, true,
            ins("Power In"), outs(), box(0, 0, 0, 16, 16, 16)),
    ADVANCED_SIFTER_5(Cat.MACHINE, 450, 0, Kind.DEVICE, Layout.BOX, true,
            ins("Power In"), outs(), box(0, 0, 0, 16, 16, 16));

    /**
     * This is a compile-time constant String, which is why the enum constructor may read it. A
     * non-constant static field could not be referenced from an enum constructor.
     */
    public static final String SWITCH_PORT = "Generator Switch";

    /**
     * Category drives isBattery, isLight and isSourceLike, and is the first test in switchable.
     */
    public enum Cat { SOURCE, STORAGE, ROUTING, LOGIC, SENSOR, LIGHT, MACHINE }
    public enum Kind { DEVICE, SLOT, TERMINAL }
    public enum Layout { BOX, LIGHT }

    /**
     * The remaining fields are filled once per constant by the constructor. The inputs and outputs
     * arrays are the varargs arrays built at each constant's declaration.
     */
    public final Cat cat;

    public final int defaultCost;

    public final int light;

    public final Kind kind;

    public final Layout layout;

    public final boolean floorOnly;

    public final String[] inputs;

    public final String[] outputs;

    public final double[] shape;

    /**
     * Immutable list in index order: inputs, then outputs, then the switch port when present. A
     * PortDef's index always equals its position in this list.
     */
    private final List<PortDef> ports;

    /**
     * Runs once for each constant during enum initialisation. name() is already set at this point,
     * so the name-based helpers can use it while the ports are being built.
     */
    DeviceType(Cat cat, int cost, int light, Kind kind, Layout layout, boolean floor,
               String[] inputs, String[] outputs, double[] shape) {
        this.cat = cat;
        this.defaultCost = cost;
        this.light = light;
        this.kind = kind;
        this.layout = layout;
        this.floorOnly = floor;
        this.inputs = inputs;
        this.outputs = outputs;
        this.shape = shape;
        List<PortDef> built = new ArrayList<>();
        // total counts inputs and outputs only. The switch port is deliberately left out so that
        // it can take index total. placePort also uses total to size the spread for edge-aligned
        // types.
        int total = inputs.length + outputs.length;
        for (int i = 0; i < inputs.length; i++) {
            Vec3 raw = portPos(layout, true, i, inputs.length);
            // The raw layout position is passed through placePort, which may replace it entirely
            // or scale it by type name.
            built.add(new PortDef(i, inputs[i], true, placePort(this.name(), raw, i, total)));
        }
        for (int i = 0; i < outputs.length; i++) {
            Vec3 raw = portPos(layout, false, i, outputs.length);
            // Output indices start after the inputs. For example, BLOCKER's two inputs make its
            // "Power Out" index 2.
            built.add(new PortDef(inputs.length + i, outputs[i], false, placePort(this.name(), raw, inputs.length + i, total)));
        }
        // The switch port is added last. Its position comes from switchPortPos, which works from
        // the box rather than from portPos.
        if (switchable(cat, this.name())) {
            built.add(new PortDef(total, SWITCH_PORT, true, switchPortPos(this.name(), shape)));
        }
        this.ports = Collections.unmodifiableList(built);
    }

    /**
     * Lowercases with Locale.ROOT, so the result does not depend on the default locale's case
     * rules. For example, LARGE_SOLAR_PANEL becomes "large_solar_panel".
     */
    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    public List<PortDef> ports() {
        return ports;
    }

    public int portCount() {
        return ports.size();
    }

    /**
     * Valid input indices are 0 to inputs.length-1. The switch port index lies past both ranges,
     * so neither this method nor isOutputPort accepts it.
     */
    public boolean isInputPort(int p) {
        return p >= 0 && p < inputs.length;
    }

    /**
     * Valid output indices are inputs.length to inputs.length+outputs.length-1. For
     * ADVANCED_SIFTER that range is empty, so this method returns false for every p.
     */
    public boolean isOutputPort(int p) {
        return p >= inputs.length && p < inputs.length + outputs.length;
    }

    /**
     * A constant is switchable only if it is a SOURCE, its name contains "GENERATOR", and it is
     * not SOLAR_GENERATOR. This admits BICYCLE_GENERATOR, HAND_CRANK_GENERATOR, TEST_GENERATOR,
     * WASTE_GENERATOR and every oil, gas, massive and industrial generator.
     */
    private static boolean switchable(Cat cat, String name) {
        return cat == Cat.SOURCE && name.contains("GENERATOR") && !name.equals("SOLAR_GENERATOR");
    }

    /**
     * Returns the index the constructor gave the switch port, inputs.length+outputs.length, or -1
     * when the constant has none. For SMALL_OIL_GENERATOR, for example, that is 1+1 = 2.
     */
    public int switchPort() {
        return switchable(cat, this.name()) ? inputs.length + outputs.length : -1;
    }

    /**
     * && binds tighter than ||, so each type check pairs only with its own isOutputPort test. For
     * non-switchable types switchPort() is -1, which matches no valid index.
     */
    public boolean isControlPort(int p) {
        return p == switchPort()
                || this == GENERATOR_SWITCH && isOutputPort(p)
                || this == LIFE_SUPPORT && isOutputPort(p);
    }

    /**
     * Filled on the first parts() call and reused afterwards. Every caller shares the same array
     * and must not modify it.
     */
    private int[][] partsCache;

    public int[][] parts() {
        if (partsCache == null) partsCache = computeParts();
        return partsCache;
    }

    /**
     * Each entry is an {x, y, z} offset from the origin block, which is never included. For
     * example, MEDIUM_TANK's box3(0,1,0,1,0,1) covers 2*2*2 = 8 cells, less the origin, giving 7
     * offsets. Unlisted constants get an empty array and are not multiblocks.
     */
    private int[][] computeParts() {
        return switch (this) {
            case MEDIUM_GENERATOR, MEDIUM_OIL_GENERATOR, MEDIUM_GAS_GENERATOR, LARGE_SOLAR_PANEL ->
                    new int[][] {{1, 0, 0}};
            case LARGE_GENERATOR, LARGE_OIL_GENERATOR, LARGE_GAS_GENERATOR ->
                    new int[][] {{-1, 0, 0}, {1, 0, 0}};
            case PUMP_JACK, PUMP_JACK_2 ->
                    new int[][] {{-1, 0, 0}, {1, 0, 0}, {-1, 1, 0}, {0, 1, 0}, {1, 1, 0}};
            case PUMP_JACK_3  -> box3(-1, 1, 0, 2, 0, 0);
            case PUMP_JACK_4, PUMP_JACK_5 -> box3(-2, 2, 0, 2, 0, 0);
            // The refineries span x -1..2, y 0..2 and z 0..3. That is 4*3*4 = 48 cells, or 47
            // offsets once the origin is dropped.
            case OIL_REFINERY, PLASTIC_REFINERY -> box3(-1, 2, 0, 2, 0, 3);
            case MEDIUM_TANK  -> box3(0, 1, 0, 1, 0, 1);
            case LARGE_TANK   -> box3(-1, 1, 0, 2, 0, 2);
            case MASSIVE_TANK -> box3(-2, 2, 0, 3, 0, 4);

            // Three blocks stacked straight up above the origin. These match the part height that
            // placePort's 59.5 port position reaches into.
            case POWER_POLE -> new int[][] {{0,1,0},{0,2,0},{0,3,0}};
            case INDUSTRIAL_BATTERY -> box3(0,1, 0,2, 0,1);
            case GRID_BATTERY       -> box3(-1,1, 0,2, 0,2);
            case MEDIUM_WIND_TURBINE -> new int[][] {{0,1,0},{0,2,0},{0,3,0}};
            case LARGE_WIND_TURBINE  -> new int[][] {{0,1,0},{0,2,0},{0,3,0},
                    {0,4,0},{0,5,0},{0,6,0},{0,7,0}};
            // The base is box3(-1,2,0,1,0,3), giving 31 offsets. The tower column at x 0..1, z
            // 1..2 runs up to y 31, the value towerHeight reports. The y ranges do not overlap, so
            // join keeps all 151 offsets.
            case MASSIVE_WIND_TURBINE -> join(box3(-1,2, 0,1, 0,3),
                    box3(0,1, 2,31, 1,2));
            // The base is 8 offsets at y 0, and a single column at x 0, z 1 climbs from y 1 to y
            // 89, matching towerHeight. partShape(int[]) tells these two groups apart by the y
            // offset.
            case INDUSTRIAL_WIND_TURBINE -> join(box3(-1,1, 0,0, 0,2),
                    box3(0,0, 1,89, 1,1));
            case MASSIVE_SOLAR_PANEL -> box3(0,2, 0,0, 0,1);
            case INDUSTRIAL_SOLAR_PANEL -> box3(0,4, 0,0, 0,2);

            // Massive generators span x -2..2 and industrial ones x -3..3. Against
            // LARGE_GENERATOR's -1..1, those widths give the 5/3 and 7/3 ratios that bigScale
            // returns.
            case MASSIVE_GENERATOR, MASSIVE_OIL_GENERATOR, MASSIVE_GAS_GENERATOR
                    -> box3(-2,2, 0,1, 0,1);
            case INDUSTRIAL_GENERATOR, INDUSTRIAL_OIL_GENERATOR, INDUSTRIAL_GAS_GENERATOR
                    -> box3(-3,3, 0,2, 0,2);
            default -> new int[0][];
        };
    }

    /**
     * Concatenates two offset lists in order. It drops the origin and any offset already seen,
     * using an "x,y,z" string key so that arrays with equal values count as duplicates.
     */
    private static int[][] join(int[][] a, int[][] b) {
        List<int[]> out = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (int[][] src : new int[][][]{a, b})
            for (int[] o : src) {
                if (o[0] == 0 && o[1] == 0 && o[2] == 0) continue;
                if (seen.add(o[0] + "," + o[1] + "," + o[2])) out.add(o);
            }
        return out.toArray(new int[0][]);
    }

    /**
     * Returns the top y offset of each tower in computeParts. Constants without a tower, including
     * WIND_TURBINE, return 0.
     */
    public int towerHeight() {
        return switch (this) {
            case MEDIUM_WIND_TURBINE  -> 3;
            case LARGE_WIND_TURBINE   -> 7;
            case MASSIVE_WIND_TURBINE -> 31;
            case INDUSTRIAL_WIND_TURBINE -> 89;
            default -> 0;
        };
    }

    /**
     * Only INDUSTRIAL_WIND_TURBINE varies by part. Offsets above its base row (off[1] > 0) get
     * shape 2, and base offsets get 0. Every other type ignores off and uses the per-type value.
     */
    public int partShape(int[] off) {
        if (this == INDUSTRIAL_WIND_TURBINE) return off[1] > 0 ? 2 : 0;
        return partShape();
    }
    /**
     * Inclusive on every bound and skips the origin. For example, box3(-1,1,0,2,0,0) gives 3*3*1 -
     * 1 = 8 offsets, which is PUMP_JACK_3's footprint.
     */
    private static int[][] box3(int x1, int x2, int y1, int y2, int z1, int z2) {
        List<int[]> out = new ArrayList<>();
        for (int x = x1; x <= x2; x++)
            for (int y = y1; y <= y2; y++)
                for (int z = z1; z <= z2; z++)
                    if (x != 0 || y != 0 || z != 0)
                        out.add(new int[]{x, y, z});
        return out.toArray(new int[0][]);
    }

    /**
     * Triggers the lazy computeParts on first use, so calling it is enough to fill the cache.
     */
    public boolean isMultiblock() {
        return parts().length > 0;
    }

    /**
     * Part shape codes per type: 1 for the larger solar panels, 2 for the pole and the medium and
     * large turbines, and 0 for everything else.
     */
    public int partShape() {
        return switch (this) {
            case LARGE_SOLAR_PANEL, MASSIVE_SOLAR_PANEL, INDUSTRIAL_SOLAR_PANEL -> 1;
            case POWER_POLE, MEDIUM_WIND_TURBINE, LARGE_WIND_TURBINE -> 2;
            default -> 0;
        };
    }

    public boolean isTurbine() {
        return this == WIND_TURBINE || this == MEDIUM_WIND_TURBINE
                || this == LARGE_WIND_TURBINE
                || this == MASSIVE_WIND_TURBINE || this == INDUSTRIAL_WIND_TURBINE;
    }

    /**
     * Covers only the plain generators plus WASTE_GENERATOR. Oil, gas, bicycle, hand-crank and
     * test generators are not included.
     */
    public boolean isGenerator() {
        return this == SMALL_GENERATOR || this == MEDIUM_GENERATOR || this == LARGE_GENERATOR
                || this == MASSIVE_GENERATOR || this == INDUSTRIAL_GENERATOR
                || this == WASTE_GENERATOR;
    }

    /**
     * Name prefix test, excluding MASSIVE_TANK. This leaves the massive turbine, solar panel and
     * three generators.
     */
    public boolean isMassive() {
        return name().startsWith("MASSIVE_") && this != MASSIVE_TANK;
    }

    /**
     * Name prefix test that excludes the industrial battery, heater and air conditioner. This
     * leaves the industrial turbine, solar panel and three generators.
     */
    public boolean isIndustrialSize() {
        return name().startsWith("INDUSTRIAL_")
                && this != INDUSTRIAL_BATTERY && this != INDUSTRIAL_HEATER && this != INDUSTRIAL_AIR_CONDITIONER;
    }

    public boolean isPumpJack() {
        return this == PUMP_JACK || this == PUMP_JACK_2 || this == PUMP_JACK_3
                || this == PUMP_JACK_4 || this == PUMP_JACK_5;
    }

    /**
     * Returns 1 to 5 for the sifter variants and 0 for any other type, so a nonzero result also
     * serves as an "is sifter" test.
     */
    public int sifterTier() {
        return switch (this) {
            case ADVANCED_SIFTER   -> 1;
            case ADVANCED_SIFTER_2 -> 2;
            case ADVANCED_SIFTER_3 -> 3;
            case ADVANCED_SIFTER_4 -> 4;
            case ADVANCED_SIFTER_5 -> 5;
            default -> 0;
        };
    }

    public int pumpTier() {
        return switch (this) {
            case PUMP_JACK   -> 1;
            case PUMP_JACK_2 -> 2;
            case PUMP_JACK_3 -> 3;
            case PUMP_JACK_4 -> 4;
            case PUMP_JACK_5 -> 5;
            default -> 0;
        };
    }

    /**
     * Also returns true for every gas generator, because it delegates to isGasGenerator. Code that
     * needs to tell the two apart must check isGasGenerator first.
     */
    public boolean isOilGenerator() {
        return this == SMALL_OIL_GENERATOR || this == MEDIUM_OIL_GENERATOR
                || this == LARGE_OIL_GENERATOR || this == MASSIVE_OIL_GENERATOR
                || this == INDUSTRIAL_OIL_GENERATOR || isGasGenerator();
    }

    public boolean isGasGenerator() {
        return this == SMALL_GAS_GENERATOR || this == MEDIUM_GAS_GENERATOR
                || this == LARGE_GAS_GENERATOR || this == MASSIVE_GAS_GENERATOR
                || this == INDUSTRIAL_GAS_GENERATOR;
    }

    /**
     * Through isOilGenerator this also covers the gas generators. Tanks are not included and are
     * reported by isTank instead.
     */
    public boolean hasFuelTank() {
        return isPumpJack() || isOilGenerator() || this == PLASTIC_REFINERY
                || this == OIL_REFINERY || this == FUEL_COMBINER;
    }

    public boolean isTank() {
        return this == SMALL_TANK || this == MEDIUM_TANK
                || this == LARGE_TANK || this == MASSIVE_TANK;
    }

    /**
     * Every constant listed here has an output port whose name starts with "Crude", "Gasoline",
     * "Fuel" or "Fluid". That is the same prefix set that PortDef.fluid checks.
     */
    public boolean hasFluidOutput() {
        return isPumpJack() || this == OIL_REFINERY || this == FUEL_COMBINER || isTank();
    }

    public boolean isBigBattery() {
        return this == INDUSTRIAL_BATTERY || this == GRID_BATTERY;
    }

    public boolean isSecuritySensor() {
        return this == MOTION_SENSOR || this == LASER_SENSOR;
    }

    public boolean isSolar() {
        return this == SOLAR_PANEL || this == LARGE_SOLAR_PANEL
                || this == MASSIVE_SOLAR_PANEL || this == INDUSTRIAL_SOLAR_PANEL;
    }

    /**
     * Category-based, so it covers the small, medium and large batteries as well as
     * INDUSTRIAL_BATTERY and GRID_BATTERY.
     */
    public boolean isBattery() {
        return cat == Cat.STORAGE;
    }

    public boolean isSwitch() {
        return this == ELECTRICAL_SWITCH || this == LIGHT_SWITCH || this == TOGGLE_LIGHT_SWITCH;
    }

    public boolean isLight() {
        return cat == Cat.LIGHT;
    }

    /**
     * True for every SOURCE and STORAGE constant, so batteries count here alongside generators,
     * panels and turbines.
     */
    public boolean isSourceLike() {
        return cat == Cat.SOURCE || cat == Cat.STORAGE;
    }

    /**
     * Varargs wrapper. Called with no arguments it returns a zero-length array, which keeps the
     * port loops and spread lookups in the constructor from ever receiving null.
     */
    private static String[] ins(String... s) {
        return s;
    }

    private static String[] outs(String... s) {
        return s;
    }

    /**
     * Packs a min corner (ax, ay, az) and a max corner (bx, by, bz) into the six-element order
     * that switchPortPos reads by index.
     */
    private static double[] box(double ax, double ay, double az, double bx, double by, double bz) {
        return new double[]{ax, ay, az, bx, by, bz};
    }

    /**
     * Evenly spaced positions across a 0–16 span, with fixed values for one to four ports. For
     * larger n the positions run from 1.25 to 14.75, so spread(5) gives 1.25, 4.625, 8, 11.375 and
     * 14.75. spread(0) yields an empty array, but port placement never requests zero positions.
     */
    public static double[] spread(int n) {
        return switch (n) {
            case 1 -> new double[]{8};
            case 2 -> new double[]{5, 11};
            case 3 -> new double[]{4, 8, 12};
            case 4 -> new double[]{3.5, 6.5, 9.5, 12.5};
            default -> {
                double[] d = new double[n];
                for (int i = 0; i < n; i++) d[i] = 1.25 + i * ((16 - 2.5) / (n - 1));
                yield d;
            }
        };
    }

    /**
     * Puts the switch port near the box's max x and max z corners, clamped to at least 1. The
     * height is clamped to 1..3 below the box top. For example, a 12-high box gives y = min(3,
     * 11.5) = 3, and a 2-high box would give y = 1.5.
     */
    private static Vec3 switchPortPos(String name, double[] s) {
        if ((name.startsWith("MASSIVE_") || name.startsWith("INDUSTRIAL_"))
                && name.endsWith("_GENERATOR")) return new Vec3(15.5, 7, 0.5);
        // Reads the box's max x (index 3), max y (index 4) and max z (index 5). The min corner is
        // not used.
        double maxX = s[3], maxZ = s[5];
        double y = Math.max(1, Math.min(3, s[4] - 0.5));
        return new Vec3(Math.max(1, maxX - 1.5), y, Math.max(1, maxZ - 0.5));
    }

    /**
     * pi is the port's index among inputs and outputs, and total is their count. The first branch
     * needs both because it lays every port along a single edge with spread(total), ignoring
     * whether the port is an input.
     */
    private static Vec3 placePort(String name, Vec3 v, int pi, int total) {
        if (name.equals("OIL_REFINERY") || name.equals("PLASTIC_REFINERY") || name.endsWith("_TANK")
                || name.equals("INDUSTRIAL_BATTERY") || name.equals("GRID_BATTERY")
                || ((name.startsWith("MASSIVE_") || name.startsWith("INDUSTRIAL_")) && name.endsWith("_GENERATOR"))) {
            // For example, MASSIVE_OIL_GENERATOR has total 2, so "Crude In" lands at 5 and "Power
            // Out" at 11. The switch port is placed elsewhere and does not enter this spread.
            double[] sp = spread(total); return new Vec3(sp[pi], 3, 0.5);
        }
        // The two light switches keep their ports at the centre line (8, 1). They move only in the
        // third coordinate, to 13.5 when v.f_82481_ exceeds 8 and to 2.5 otherwise.
        if (name.equals("LIGHT_SWITCH") || name.equals("TOGGLE_LIGHT_SWITCH"))
            return new Vec3(8, 1, v.f_82481_ > 8 ? 13.5 : 2.5);
        if (name.equals("POWER_POLE"))
            return new Vec3(pi == 0 ? 1.5 : 14.5, 59.5, 8);
        // For scaled pump jacks, the first and third coordinates are stretched about 8 and the
        // second about 0. With PUMP_JACK_3's 1.15, the output at (8, 3, 0.5) becomes (8, 3.45,
        // -0.625).
        double s = scaleOf(name);
        return s == 1 ? v : new Vec3(8 + (v.f_82479_ - 8) * s, v.f_82480_ * s, 8 + (v.f_82481_ - 8) * s);
    }

    /**
     * Switches on the constant name string. Any name not listed, including PUMP_JACK and
     * PUMP_JACK_2, gets 1.0, which leaves the port position unchanged.
     */
    private static double scaleOf(String name) {
        return switch (name) {
            case "PUMP_JACK_3" -> 1.15;
            case "PUMP_JACK_4" -> 1.30;
            case "PUMP_JACK_5" -> 1.50;
            default -> 1.0;
        };
    }
    
    /**
     * Uses the same scaleOf factor as placePort, so the reported model scale and the scaled port
     * offsets always agree.
     */
    public double modelScale() { return scaleOf(name()); }

    public boolean rendererModel() {
        return this == PUMP_JACK_3 || this == PUMP_JACK_4 || this == PUMP_JACK_5
                || this == OIL_REFINERY || this == PLASTIC_REFINERY || isTank()
                || this == POWER_POLE
                || isBigBattery()
                || isMassive() || isIndustrialSize();
    }
    /**
     * Gas is checked before oil because isOilGenerator also returns true for gas generators. With
     * the order reversed, gas types would get the oil model. Any type that is neither solar, gas
     * nor oil falls to "large_generator".
     */
    public String bigModel() {
        if (isSolar()) return "large_solar_panel";
        if (isGasGenerator()) return "large_gas_generator";
        if (isOilGenerator()) return "large_oil_generator";
        return "large_generator";
    }

    /**
     * Solar panels give 1.5 for massive and 2.5 otherwise, which matches x widths of 3 and 5
     * against LARGE_SOLAR_PANEL's 2. Other types give 5/3 for massive and 7/3 otherwise, which
     * matches widths of 5 and 7 against the 3 of the large generators.
     */
    public float bigScale() {
        return isSolar() ? (isMassive() ? 1.5f : 2.5f) : (isMassive() ? 5f/3f : 7f/3f);
    }

    /**
     * LIGHT layout uses fixed positions for every index. BOX layout puts inputs at depth 15.5 and
     * outputs at depth 0.5, spaced by spread(count). Math.min clamps the index so that it never
     * goes past the last spread position.
     */
    private static Vec3 portPos(Layout layout, boolean input, int i, int count) {
        if (layout == Layout.LIGHT) {
            return input ? new Vec3(2, 0.75, 8) : new Vec3(14, 0.75, 8);
        }
        double[] sp = spread(count);
        double x = sp[Math.min(i, sp.length - 1)];
        return input ? new Vec3(x, 3, 15.5) : new Vec3(x, 3, 0.5);
    }

    /**
     * index, input flag and local position are fixed by the enum constructor. local is the final
     * position, after any override or scaling by placePort or switchPortPos.
     */
    public record PortDef(int index, String name, boolean input, Vec3 local) {
        /**
         * A port counts as fluid purely by its name prefix. For example, "Crude Out" and "Fluid
         * In" are fluid, while "Power In" and "Generator Switch" are not.
         */
        public boolean fluid() {
            return name.startsWith("Fuel") || name.startsWith("Crude")
                    || name.startsWith("Gasoline") || name.startsWith("Fluid");
        }
    }
}
