/*
 * Declares no methods, so it only names a type for this package.
 */
package app.rom.api;

public interface RomApi {

}
