// Stand-in for the external C++ spreading engine, which can't be had. A request line is "step W H flow_threshold
// rising_rate min_flow_diff equalization_threshold", W*H ground values, W*H water values; the reply line is the
// W*H new water values, by the skill's flow rule, written to read back exactly. A line "quit" ends it.
#include <cstdio>
#include <iostream>
#include <string>
#include <vector>

int main() {
	std::string word;
	int w, h;
	double flowThreshold, risingRate, minFlowDiff, equalizationThreshold;
	while (std::cin >> word && word == "step"
			&& std::cin >> w >> h >> flowThreshold >> risingRate >> minFlowDiff >> equalizationThreshold) {
		const int n = w * h;
		std::vector<double> ground(n), water(n), moved(n, 0.0);
		for (double &value : ground) std::cin >> value;
		for (double &value : water) std::cin >> value;
		// The skill's rule, summed in the skill's order, so that both give the same water
		for (int c = 0; c < n; c++) {
			if (water[c] <= flowThreshold) continue;
			int around[4], count = 0;
			if (c / w > 0) around[count++] = c - w;
			if (c / w < h - 1) around[count++] = c + w;
			if (c % w > 0) around[count++] = c - 1;
			if (c % w < w - 1) around[count++] = c + 1;
			double wants[4], total = 0;
			for (int k = 0; k < count; k++) {
				const double d = ground[c] + water[c] - (ground[around[k]] + water[around[k]]);
				wants[k] = d <= minFlowDiff ? 0 : d < equalizationThreshold ? d / 2 : d * risingRate;
				total += wants[k];
			}
			const double scale = total > water[c] ? water[c] / total : 1;
			for (int k = 0; k < count; k++) {
				moved[c] -= wants[k] * scale;
				moved[around[k]] += wants[k] * scale;
			}
		}
		for (int i = 0; i < n; i++) std::printf(i ? " %.17g" : "%.17g", water[i] + moved[i]);
		std::printf("\n");
		std::fflush(stdout);
	}
	return 0;
}
