/*
 * Abstract base with no members; RiskConfig extends it.
 */
package app.share;

public abstract class RiskBase {
}
