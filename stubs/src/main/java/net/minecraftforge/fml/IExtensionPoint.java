// Stand-in for Forge's IExtensionPoint: typed values a mod hands to the loader (here only DisplayTest).
package net.minecraftforge.fml;

import java.util.function.BiPredicate;
import java.util.function.Supplier;

public interface IExtensionPoint<T extends Record> {
    /** Which version this side reports, and which remote versions it accepts. */
    record DisplayTest(Supplier<String> suppliedVersion, BiPredicate<String, Boolean> remoteVersionTest)
            implements IExtensionPoint<DisplayTest> {}
}
