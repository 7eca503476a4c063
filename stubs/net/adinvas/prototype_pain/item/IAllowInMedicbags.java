// Stand-in for prototype_pain's IAllowInMedicbags: an item a medic bag may hold.
package net.adinvas.prototype_pain.item;

public interface IAllowInMedicbags {
}
