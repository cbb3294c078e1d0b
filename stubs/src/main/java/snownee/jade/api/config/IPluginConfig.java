// Stand-in for Jade's IPluginConfig: the plugins' tooltip options (none are read here).
package snownee.jade.api.config;

public interface IPluginConfig {
}
